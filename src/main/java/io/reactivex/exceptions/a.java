package io.reactivex.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

// Prints to a PrintStream (kind 0) or to a PrintWriter
public final class a {

	public final Object i;
	public final int h;

	public a(int kind, Object target) {
		h = kind;
		i = target;
	}

	public final void V(String e) {
		// Any kind other than 0 treats target as a PrintWriter, and a mismatched target throws
		// ClassCastException.
		switch(h) {
			case 0: ((PrintStream)i).println((Object)e); return; 
			default: ((PrintWriter)i).println((Object)e); return; 
		}
	}
}
