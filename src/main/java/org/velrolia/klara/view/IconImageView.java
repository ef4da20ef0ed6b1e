/*
 * An AppCompatImageView that also carries two public int fields, column and row; nothing in this
 * class reads or sets them.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class IconImageView extends AppCompatImageView {

	public int column, row;

	public IconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
