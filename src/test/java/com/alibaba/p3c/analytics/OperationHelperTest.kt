/*
 * Checks lock.operation and doWhenFailedWithException.
 */
package com.alibaba.p3c.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.locks.ReentrantLock

class OperationHelperTest {

    @Test
    fun lockOperationReturnsValueAndReleasesOnThrow() {
        val lock = ReentrantLock()
        // The block yields 2 only if it runs while the current thread holds the lock.
        assertEquals(2, lock.operation { if (lock.isHeldByCurrentThread) 2 else 0 })
        assertThrows(IllegalStateException::class.java) { lock.operation { throw IllegalStateException() } }
        assertFalse(lock.isLocked)
    }

    @Test
    fun failActionGetsErrorsWithoutRethrow() {
        var failure: Throwable? = null
        // StackOverflowError is an Error, not an Exception. The fail action must still receive it,
        // and nothing may be rethrown.
        doWhenFailedWithException({ failure = it }) { throw StackOverflowError() }
        assertTrue(failure is StackOverflowError)
    }
}
