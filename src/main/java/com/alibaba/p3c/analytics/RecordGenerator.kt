/*
 * Schedules a repeating job on the given executor that builds records and hands them to storage,
 * starting at once and then waiting the category's period between runs.
 */
package com.alibaba.p3c.analytics

import com.alibaba.p3c.analytics.storage.Storage
import java.util.concurrent.ScheduledExecutorService

object RecordGenerator {
    fun generateRecord(storage: Storage,
                       scheduledExecutorService: ScheduledExecutorService,
                       categoryHelper: CategoryHelper,
                       record: () -> List<String>) {
        scheduledExecutorService.scheduleWithFixedDelay(object : Runnable {
            override fun run() {
                try {
                    storage.persistRecords(record())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, 0, categoryHelper.period, categoryHelper.timeUnit)
    }
}
