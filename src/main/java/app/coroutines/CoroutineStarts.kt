package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.h_2
import p4.C_2
import p4.K0_2
import p4.b0_2
import p4.d1_2
import u4.A_2
import u4.L_2

/**
 * Runs this block with [receiver] in the current thread, with the thread context of
 * [completion] installed, and resumes [completion] with the outcome unless the block suspends.
 * A [b0_2] is unwrapped to its cause before [completion] is resumed with it.
 */
fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
  val continuation = h_2.a(completion)
  val result = try {
    val context = continuation.context
    // The state returned here is passed back in the finally block, so it is restored even when the
    // block throws.
    val coroutineState = L_2.i(context, null)
    try {
      h_2.b(continuation)
      startCoroutineUninterceptedOrReturn(receiver, continuation)
    } finally {
      L_2.f(context, coroutineState)
    }
  } catch (e: Throwable) {
    // Returning here keeps the success path below from resuming the same continuation a second
    // time.
    val cause = if (e is b0_2) e.cause else e
    continuation.resumeWith(Result.failure(cause))
    return
  }
  // When the block suspends, it resumes the continuation itself later, so resuming here would
  // resume it twice.
  if (result !== COROUTINE_SUSPENDED) {
    @Suppress("UNCHECKED_CAST")
    continuation.resumeWith(Result.success(result as T))
  }
}

/**
 * Runs [block] with [receiver] directly in this coroutine.
 * A failure the coroutine completes with is always rethrown.
 */
public fun <T, R> A_2<T>.startUndispatchedOrReturnShielded(receiver: R, block: suspend R.() -> T): Any? =
  undispatchedOrReturnImpl(true, receiver, block)

/**
 * Runs [block] with [receiver] directly in this coroutine.
 * A failure the coroutine completes with is rethrown unless it is the [d1_2] of this coroutine itself.
 */
public fun <T, R> A_2<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? =
  undispatchedOrReturnImpl(false, receiver, block)

// Completes the coroutine with the wrapped cause and rethrows that cause.
private fun resumeWithCause(coroutine: A_2<*>, exception: b0_2): Nothing {
  coroutine.K0(C_2(exception.cause))
  throw exception.cause
}

/**
 * False only for a d1_2 whose a is this very coroutine.
 */
private fun isForeignException(coroutine: A_2<*>, exception: Throwable): Boolean =
  exception !is d1_2 || exception.a !== coroutine

/**
 * Invokes [block] in this coroutine and completes the coroutine with its outcome.
 * Returns [COROUTINE_SUSPENDED] while the block or the coroutine has not finished.
 */
private fun <T, R> A_2<T>.undispatchedOrReturnImpl(
  shouldThrow: Boolean,
  receiver: R,
  block: suspend R.() -> T
): Any? {
  val result = try {
    block.startCoroutineUninterceptedOrReturn(receiver, this)
  } catch (e: b0_2) {
    // resumeWithCause never returns, so this branch leaves result unassigned and only rethrows.
    resumeWithCause(this, e)
  } catch (e: Throwable) {
    // Other throwables become a C_2 so they are completed through L0 like any failed result.
    C_2(e)
  }

  if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
  val finalState = L0(result)
  if (finalState === K0_2.b) return COROUTINE_SUSPENDED
  l1()
  if (finalState is C_2) {
    // Shielded calls always rethrow; otherwise only this coroutine's own d1_2 is swallowed here.
    if (shouldThrow || isForeignException(this, finalState.a))
      throw finalState.a

    // The block itself failed
    if (result is C_2)
      throw result.a

    // The block returned normally, so its own value is handed back even though the coroutine holds
    // a failure.
    return result
  }
  return K0_2.h(finalState)
}
