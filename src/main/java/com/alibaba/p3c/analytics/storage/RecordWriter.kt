/*
 * Appends text to the highest-numbered record file in the directory, creating index 0 when none
 * exists, and moves to a new index once the current file reaches DefaultStorage.maxFileSize.
 */
package com.alibaba.p3c.analytics.storage

import java.io.File
import java.io.FileFilter
import kotlin.math.max

class RecordWriter(val dir: File) {

    /**
     * RecordReader reads this to tell whether the writer is still on the file being read.
     */
    internal var fileIndex: Int = 0
    private var curFile: File

    init {
        dir.listFiles(FileFilter { it.name.startsWith(DefaultStorage.recordFilePrefix) })?.forEach {
            fileIndex = max(fileIndex, it.name.removePrefix(DefaultStorage.recordFilePrefix).toInt())
        }
        curFile = File(dir, DefaultStorage.recordFilePrefix + fileIndex)
        if (!curFile.exists()) {
            curFile.createNewFile()
        }
    }

    fun writeRecord(record: String) {
        // The size is checked before appending, so one large write can push a file past the limit;
        // appendText creates the new file.
        if (curFile.length() >= DefaultStorage.maxFileSize) {
            fileIndex = nextWriteFileIndex()
            curFile = File(dir, DefaultStorage.recordFilePrefix + fileIndex)
        }
        curFile.appendText(record, Charsets.UTF_8)
    }

    /**
     * Indices run 9999, 10000, then wrap to 0.
     */
    private fun nextWriteFileIndex() = if (fileIndex >= 10000) 0 else fileIndex + 1

}
