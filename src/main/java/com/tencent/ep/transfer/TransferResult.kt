/*
 * Represents the outcome of a transfer step as a Success holding a value or a Failure holding a
 * Throwable. Each accessor chooses its result by matching the subclass. map, mapCatching, fold and
 * the onSuccess/onFailure hooks run work only on the matching case, and a Failure passes through
 * unchanged. The companion's runCatching turns a block into either case.
 */
package com.tencent.ep.transfer

/**
 * Lightweight Result shim.
 */
sealed class TransferResult<out T> {
    data class Success<T>(val value: T) : TransferResult<T>()
    data class Failure(val exception: Throwable) : TransferResult<Nothing>()

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrNull(): T? = when (this) {
        is Success -> value
        is Failure -> null
    }

    fun exceptionOrNull(): Throwable? = when (this) {
        is Success -> null
        is Failure -> exception
    }

    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    fun getOrDefault(defaultValue: @UnsafeVariance T): T = when (this) {
        is Success -> value
        is Failure -> defaultValue
    }

    fun getOrElse(onFailure: (Throwable) -> @UnsafeVariance T): T = when (this) {
        is Success -> value
        is Failure -> onFailure(exception)
    }

    inline fun <R> map(transform: (T) -> R): TransferResult<R> = when (this) {
        is Success -> success(transform(value))
        is Failure -> this
    }

    /**
     * Unlike map, an exception thrown by transform is caught and returned as a Failure instead of
     * escaping to the caller.
     */
    inline fun <R> mapCatching(transform: (T) -> R): TransferResult<R> = when (this) {
        is Success -> runCatching { transform(value) }.fold(
            onSuccess = { success(it) },
            onFailure = { Failure(it) },
        )
        is Failure -> this  // 与 `map` 对称:Failure 短路不执行 transform
    }

    inline fun <R> fold(
        onSuccess: (T) -> R,
        onFailure: (Throwable) -> R,
    ): R = when (this) {
        is Success -> onSuccess(value)
        is Failure -> onFailure(exception)
    }

    /**
     * Returns the same instance, so hooks can be chained in a row.
     */
    inline fun onSuccess(action: (T) -> Unit): TransferResult<T> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (Throwable) -> Unit): TransferResult<T> {
        if (this is Failure) action(exception)
        return this
    }

    companion object {
        fun <T> success(value: T): TransferResult<T> = Success(value)
        fun <T> failure(exception: Throwable): TransferResult<T> = Failure(exception)

        inline fun <T> runCatching(block: () -> T): TransferResult<T> =
            try {
                Success(block()) as TransferResult<T>
            } catch (t: Throwable) {
                // Catches every Throwable, including Errors, so any throw from block becomes a
                // Failure.
                Failure(t) as TransferResult<T>
            }
    }
}
