/*
 * Wraps a CompletableDeferred so holders see only Deferred, with no completion methods.
 */
package de.pellatec.truth

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class JobDelegate<T>(deferred: CompletableDeferred<T>) : Deferred<T> by deferred
