/*
 * Reads records line by line from the oldest record file, starting at a byte offset stored as text
 * in the position file. readRecords hands each batch to the caller's operation before saving the
 * new offset, so if the operation throws, the same lines are read again on the next call. When the
 * current file is used up and the writer is on another index, the file is deleted and reading
 * moves to the next index.
 */
package com.alibaba.p3c.analytics.storage

import java.io.File
import java.io.FileFilter
import java.io.RandomAccessFile

class RecordReader(val dir: File, val writer: RecordWriter) {

    var fileIndex: Int
    var currentFilePosition = 0L
    var curFile: File
    private val positionFile = File(dir, DefaultStorage.filePositionPrefix)

    init {
        var min = -1
        // Picks the smallest index among existing record files; min stays -1 only if there are
        // none, and a suffix that is not an integer makes toInt throw during construction.
        dir.listFiles(FileFilter { it.name.startsWith(DefaultStorage.recordFilePrefix) })?.forEach {
            with(it.name.removePrefix(DefaultStorage.recordFilePrefix).toInt()) {
                min = if (min < 0 || this < min) this else min
            }
        }
        fileIndex = min
        curFile = File(dir, DefaultStorage.recordFilePrefix + fileIndex)
        initPosition()
    }

    private fun initPosition() {
        if (!positionFile.exists()) {
            // create a new position file
            writePosition()
        } else {
            try {
                // An unreadable or non-numeric position file is overwritten with the current
                // offset, which is still 0 here.
                currentFilePosition = positionFile.readText().toLong()
            } catch (e: Exception) {
                // reset exception position
                writePosition()
                e.printStackTrace()
            }
        }
    }

    fun writePosition() {
        positionFile.writeText("" + currentFilePosition)
    }

    fun readRecords(limit: Int, operation: (List<String>) -> Unit): Int {
        // Example: with the offset at 2048 in a 2048-byte .record_3 while the writer is on 4, the
        // reader deletes .record_3 and starts .record_4 at offset 0.
        if (currentFilePosition >= curFile.length() && fileIndex != writer.fileIndex) {
            switchReadFile()
        }
        val (logs, position) = readLineFromRandomFile(limit)
        // An empty batch leaves the offset and position file as they were, and the operation is
        // not called.
        if (logs.isEmpty()) {
            // files of all files have been read, fileIndex == writer.fileIndex
            return logs.size
        }
        operation(logs)
        currentFilePosition = position
        writePosition()
        return logs.size
    }

    private fun switchReadFile() {
        currentFilePosition = 0L
        fileIndex += 1
        curFile.delete()
        curFile = File(dir, DefaultStorage.recordFilePrefix + fileIndex)
        writePosition()
    }

    private fun readLineFromRandomFile(limit: Int): Pair<List<String>, Long> {
        RandomAccessFile(curFile, "r").use {
            it.seek(currentFilePosition)
            // The loop checks the limit only after reading, so a limit of zero or less still
            // returns one line when one is available.
            val list = ArrayList<String>(limit)
            var line: String? = null
            do {
                line = it.readLine()
                line?.run {
                    // handle chinese bytes
                    String(this.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
                }?.also { list.add(it) }
            } while (line != null && list.size < limit)
            // The file pointer sits just past the last line read, or at the end of the file once
            // readLine returned null.
            return list to it.filePointer
        }
    }

}
