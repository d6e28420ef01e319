/*
 * Checks that named RecordStorages and a DefaultStorage can share one folder without mixing
 * records.
 */
package com.alibaba.smartfox.statistics.storage

import com.alibaba.p3c.analytics.storage.DefaultStorage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class RecordStorageTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun recordFile(storageName: String, index: Int) =
            File(folder.root, RecordStorage.getRecordFilePrefix(storageName) + index)

    @Test
    fun namedStoragesKeepOwnFilesBesideDefaultStorage() {
        RecordStorage(folder.root, "record").persistRecords(listOf("r1", "r2"))
        RecordStorage(folder.root, "plugin").persistRecords(listOf("p1"))
        assertEquals(listOf("r1", "r2"), recordFile("record", 0).readLines())
        assertEquals(listOf("p1"), recordFile("plugin", 0).readLines())

        val storage = DefaultStorage(folder.root.path)
        storage.persistRecords(listOf("d1"))
        val fetched = ArrayList<String>()
        // The count of 1 shows that DefaultStorage reads only its own "d1" and none of the named
        // storages' files.
        assertEquals(1, storage.fetchRecordAndDelete(10) { fetched.addAll(it) })
        assertEquals(listOf("d1"), fetched)

        // With an empty file at index 3 added, the test expects a new writer to append to that
        // highest-numbered file. File 0 is left as it was.
        recordFile("record", 3).createNewFile()
        RecordStorage(folder.root, "record").persistRecords(listOf("r3"))
        assertEquals(listOf("r3"), recordFile("record", 3).readLines())
        assertEquals(listOf("r1", "r2"), recordFile("record", 0).readLines())
    }
}
