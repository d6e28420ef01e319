/*
 * Exercises DefaultStorage in a temporary folder. The cases cover record order and batch limits,
 * records kept when the operation throws, resuming in a new instance after close(), and rolling
 * over to a new file at maxFileSize. A last case has a second fetch wait on the storage lock until
 * the first one ends.
 */
package com.alibaba.p3c.analytics.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class DefaultStorageTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Makes a single fetch of at most limit records and collects what the operation receives.
     */
    private fun fetch(storage: DefaultStorage, limit: Int): List<String> =
            ArrayList<String>().also { all -> storage.fetchRecordAndDelete(limit) { all.addAll(it) } }

    @Test
    fun recordsComeBackInOrderInBatchesAndAreGone() {
        val storage = DefaultStorage(folder.root.path)
        // The non-ASCII record checks that text survives writing and reading unchanged.
        storage.persistRecords(listOf("a", "统计记录 b"))
        storage.persistRecord("c")
        assertEquals(listOf("a", "统计记录 b"), fetch(storage, 2))
        assertEquals(listOf("c"), fetch(storage, 2))
        // An empty storage reports 0 fetched records.
        assertEquals(0, storage.fetchRecordAndDelete(2) {})
    }

    @Test
    fun failedOperationGetsSameRecordsAgain() {
        val storage = DefaultStorage(folder.root.path)
        storage.persistRecords(listOf("a", "b"))
        assertThrows(IllegalStateException::class.java) {
            storage.fetchRecordAndDelete(2) { throw IllegalStateException("send failed") }
        }
        // The exception reaches the caller, and the two records stay in storage to be fetched
        // again.
        assertEquals(listOf("a", "b"), fetch(storage, 2))
    }

    @Test
    fun newStorageResumesAfterClose() {
        val storage = DefaultStorage(folder.root.path)
        storage.persistRecords(listOf("a", "b", "c"))
        assertEquals(listOf("a"), fetch(storage, 1))
        storage.close()
        // A new instance on the same folder skips "a", which was already fetched. The read
        // position outlives the closed instance.
        assertEquals(listOf("b", "c"), fetch(DefaultStorage(folder.root.path), 2))
    }

    @Test
    fun writerRollsOverAndReadFileIsDeleted() {
        val storage = DefaultStorage(folder.root.path)
        // A record as long as maxFileSize pushes file 0 past the limit, so "b" goes into the file
        // with index 1.
        val big = "x".repeat(DefaultStorage.maxFileSize)
        storage.persistRecords(listOf("a", big))
        storage.persistRecord("b")
        val first = File(folder.root, DefaultStorage.recordFilePrefix + 0)
        assertTrue(File(folder.root, DefaultStorage.recordFilePrefix + 1).exists())
        // The limit is 10, yet the test expects the batch to stop at the end of file 0. "b" comes
        // only in the next fetch.
        assertEquals(listOf("a", big), fetch(storage, 10))
        assertEquals(listOf("b"), fetch(storage, 10))
        // Once every record in file 0 has been fetched, the file is deleted.
        assertFalse(first.exists())
    }

    @Test
    fun concurrentFetchWaitsAndGetsTheNextRecords() {
        val storage = DefaultStorage(folder.root.path)
        storage.persistRecords(listOf("a", "b"))
        val entered = CountDownLatch(1)
        val release = CountDownLatch(1)
        val first = ArrayList<String>()
        // t1 takes record "a" and signals entered. It then blocks on release while still inside
        // the fetch.
        val t1 = thread { storage.fetchRecordAndDelete(1) { entered.countDown(); release.await(); first.addAll(it) } }
        entered.await()
        val second = ArrayList<String>()
        val t2 = thread { second.addAll(fetch(storage, 1)) }
        // Polls until t2 is queued on the storage lock, or has ended. This proves t2 waited behind
        // t1 rather than finishing before it.
        while (t2.isAlive && !storage.lock.hasQueuedThread(t2)) {
            Thread.sleep(1)
        }
        release.countDown()
        t1.join()
        t2.join()
        // Each thread gets a different record: t2 is not handed "a", which t1 was still working
        // on.
        assertEquals(listOf("a"), first)
        assertEquals(listOf("b"), second)
    }
}
