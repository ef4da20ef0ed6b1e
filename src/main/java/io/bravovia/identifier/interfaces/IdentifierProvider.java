/*
 * Supplies an Identifier for the given Context as a suspend function, delivering the result
 * through the continuation.
 */
package io.bravovia.identifier.interfaces;

import android.content.Context;

import io.bravovia.identifier.Identifier;

import kotlin.coroutines.Continuation;

public interface IdentifierProvider {
    Object getIdentifier(Context context, Continuation<? super Identifier> continuation);
}
