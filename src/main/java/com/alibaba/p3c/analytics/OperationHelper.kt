/*
 * Runs a block while holding a Lock, unlocking in finally even if the block throws, or passes any
 * Throwable from a block to a handler instead of rethrowing it.
 */
package com.alibaba.p3c.analytics

import java.util.concurrent.locks.Lock

fun <T> Lock.operation(operation: () -> T): T {
    return withLock(this, operation)
}

fun <T> withLock(lock: Lock, operation: () -> T): T {
    lock.lock()
    try {
        return operation()
    } finally {
        lock.unlock()
    }
}

fun doWhenFailedWithException(failAction: (Throwable) -> Unit, operation: () -> Unit) {
    try {
        operation()
    } catch (e: Throwable) {
        failAction(e)
    }
}
