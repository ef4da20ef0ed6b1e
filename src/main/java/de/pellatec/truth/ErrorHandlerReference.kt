/*
 * Calls a handler chosen by kind, with the value cast to Throwable: kind 0 returns
 * FailureHandler.handle(error), and any other kind passes the error to the receiver's b and
 * returns Unit.
 */
package de.pellatec.truth

class ErrorHandlerReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    @JvmField val kind: Int,
) : kotlin.jvm.internal.h(arity, receiver, owner, name, signature, flags), kotlin.jvm.functions.l {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val error = value as Throwable
                FailureHandler.handle(error)
            }
            else -> {
                val error = value as Throwable
                (receiver as kotlinx.coroutines.d0).b(error)
                Unit
            }
        }
    }
}
