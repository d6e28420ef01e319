package com.alibaba.smartfox.statistics.storage

import com.alibaba.p3c.analytics.operation
import java.io.File
import java.util.concurrent.locks.ReentrantLock

/**
 * Keeps the records of one named storage in files of its own, so that several storages, and a
 * DefaultStorage, can share one folder.
 */
class RecordStorage(dir: File, storageName: String) {

    companion object {
        /**
         * Never starts with DefaultStorage.recordFilePrefix, whose reader and writer take every file
         * that does.
         */
        fun getRecordFilePrefix(storageName: String): String = ".statistics_${storageName}_record_"
    }

    private val lock = ReentrantLock()
    private val writer: RecordWriter

    init {
        dir.mkdirs()
        writer = RecordWriter(dir, storageName)
    }

    fun persistRecords(records: List<String>) {
        if (records.isEmpty()) {
            return
        }
        lock.operation {
            with(System.getProperty("line.separator", "\n")) {
                writer.writeRecord(records.joinToString(this, postfix = this))
            }
        }
    }
}
