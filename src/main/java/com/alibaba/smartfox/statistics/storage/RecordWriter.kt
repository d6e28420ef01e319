/*
 * Appends text records to numbered files in one directory, named by a storage-specific prefix. It
 * resumes at the highest existing index, and each write moves to the next index once the current
 * file reaches the size limit.
 */
package com.alibaba.smartfox.statistics.storage

import com.alibaba.p3c.analytics.storage.DefaultStorage
import java.io.File
import java.io.FileFilter
import java.io.IOException

internal class RecordWriter(val dir: File, val storageName: String) {

    val recordFilePrefix = RecordStorage.getRecordFilePrefix(storageName)

    /**
     * If listFiles returns null, for example when the directory is missing, the index starts at 0.
     */
    internal var fileIndex = dir.listFiles(FileFilter { it.name.startsWith(recordFilePrefix) })?.let {
        var maxIndex = 0
        for (file in it) {
            // A matching name whose suffix is not an integer makes toInt throw, so construction
            // fails.
            val index = file.name.removePrefix(recordFilePrefix).toInt()
            if (index > maxIndex) maxIndex = index
        }
        maxIndex
    } ?: 0

    private var curFile = File(dir, "$recordFilePrefix$fileIndex").also {
        if (!it.exists()) {
            it.createNewFile()
        }
    }

    @Throws(IOException::class)
    fun writeRecord(record: String) {
        // split file once it reaches 1 MB
        if (curFile.length() >= DefaultStorage.maxFileSize) {
            fileIndex = nextWriteFileIndex()
            // appendText creates this file on the first write.
            curFile = File(dir, "$recordFilePrefix$fileIndex")
        }

        curFile.appendText(record)
    }

    // wraps back to the first file after index 10000
    private fun nextWriteFileIndex(): Int {
        return if (fileIndex >= 10000) 0 else fileIndex + 1
    }
}
