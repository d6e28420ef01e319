/*
 * Tests RecordGenerator.generateRecord with a real executor, and with one that only captures the
 * scheduled task so the test can run it by hand.
 */
package com.alibaba.p3c.analytics

import com.alibaba.p3c.analytics.storage.DefaultStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RecordGeneratorTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Makes one fetch of up to 100 records and returns them in order.
     */
    private fun fetchAll(storage: DefaultStorage): List<String> =
            ArrayList<String>().also { all -> storage.fetchRecordAndDelete(100) { all.addAll(it) } }

    @Test
    fun firstRunLandsInStorageAtOnce() {
        val storage = DefaultStorage(folder.root.path)
        val executor = ScheduledThreadPoolExecutor(1)
        val ran = CountDownLatch(1)
        RecordGenerator.generateRecord(storage, executor, CategoryHelper.ActionEvent) {
            listOf("first").also { ran.countDown() }
        }
        // Waits up to five seconds for the first run. The executor is then shut down and awaited,
        // so the run's list is stored before the storage is read.
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        executor.shutdown()
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(listOf("first"), fetchAll(storage))
    }

    @Test
    fun failedRunDoesNotStopLaterRuns() {
        val storage = DefaultStorage(folder.root.path)
        var task: Runnable? = null
        // This override never schedules anything. It keeps the command and returns null, so each
        // call to task!!.run() is exactly one generator run.
        val executor = object : ScheduledThreadPoolExecutor(1) {
            override fun scheduleWithFixedDelay(command: Runnable, initialDelay: Long, delay: Long,
                                                unit: TimeUnit): ScheduledFuture<*>? {
                task = command
                return null
            }
        }
        var runs = 0
        RecordGenerator.generateRecord(storage, executor, CategoryHelper.AnalyticsResult) {
            // The first run throws, and the second returns "run 2".
            if (++runs == 1) throw IllegalStateException("first run fails") else listOf("run $runs")
        }
        task!!.run()
        task!!.run()
        // Only the second run's record is expected. The failed run stores nothing and does not
        // stop the task from running again.
        assertEquals(listOf("run 2"), fetchAll(storage))
        executor.shutdown()
    }
}
