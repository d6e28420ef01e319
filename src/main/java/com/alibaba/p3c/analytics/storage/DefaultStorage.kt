/*
 * Persists string records as newline-terminated text in numbered files under one directory,
 * appending through a RecordWriter and consuming from the oldest file through a RecordReader that
 * keeps its byte offset in a position file. Every public operation takes the same write lock, so
 * appends, fetches and the flush at close run one at a time.
 */
package com.alibaba.p3c.analytics.storage

import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * default records persist
 * (max fileIndex - min fileIndex) < 10000
 */
open class DefaultStorage(path: String) : Storage {

    companion object {
        const val recordFilePrefix = ".record_"
        const val filePositionPrefix = ".position"
        /**
         * Once the current write file holds at least this many bytes, the next write goes to a new
         * index.
         */
        const val maxFileSize = 1024 * 1024
    }

    private val configDir = File(path)
    private val writer: RecordWriter
    val reader: RecordReader
    val lock = ReentrantReadWriteLock()
    private val readLock = lock.readLock()
    private val writeLock = lock.writeLock()

    init {
        configDir.mkdirs()
        writer = RecordWriter(configDir)
        // The reader is built after the writer because it compares its own file index with the
        // writer's to decide when it may move to the next file.
        reader = RecordReader(configDir, writer)
    }

    override fun persistRecord(record: String) {
        persistRecords(listOf(record))
    }

    override fun persistRecords(records: List<String>) {
        if (records.isEmpty()) {
            return
        }
        // Appends and fetches both take the write lock: a fetch moves the reader and deletes files.
        writeLock.lock()
        try {
            with(System.getProperty("line.separator", "\n")) {
                // The separator is both joiner and postfix, so ["a", "b"] becomes "a\nb\n" on a
                // "\n" system and every record ends its own line, which the reader's line-by-line
                // reading relies on.
                writer.writeRecord(records.joinToString(this, postfix = this))
            }
        } finally {
            writeLock.unlock()
        }
    }

    override fun fetchRecordAndDelete(limit: Int, operation: (List<String>) -> Unit): Int {
        writeLock.lock()
        try {
            return reader.readRecords(limit, operation)
        } finally {
            writeLock.unlock()
        }
    }

    override fun close() {
        writeLock.lock()
        try {
            // Saves the reader's current offset so a new instance resumes from the same byte.
            reader.writePosition()
        } finally {
            writeLock.unlock()
        }
    }

}
