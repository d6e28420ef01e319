/*
 * Runs a collect-then-send flow against a DefaultStorage in the folder args[0]. Two generators
 * share a single-thread scheduled executor, and a latch waits for each one's first run before the
 * executor is stopped. The storage is then drained two records at a time, and the first send is
 * made to throw so the same records are fetched again. Last, a named RecordStorage writes into the
 * same folder, and its files are printed.
 */
package com.alibaba.p3c.analytics.example

import com.alibaba.p3c.analytics.CategoryHelper
import com.alibaba.p3c.analytics.RecordGenerator
import com.alibaba.p3c.analytics.exception.ReportException
import com.alibaba.p3c.analytics.model.ActionEvent
import com.alibaba.p3c.analytics.model.TriggerMode
import com.alibaba.p3c.analytics.model.UserIdentify
import com.alibaba.p3c.analytics.storage.DefaultStorage
import com.alibaba.smartfox.statistics.storage.RecordStorage
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Does a plugin's part: collects records into a storage in FOLDER (args[0]), then sends them.
 */
fun main(args: Array<String>) {
    val storage = DefaultStorage(args[0])
    println("opened storage in ${args[0]}")

    val executor = Executors.newSingleThreadScheduledExecutor()
    // The count of 2 matches the two generators, since each counts down once per run; await()
    // returns after both have produced a list.
    val firstRuns = CountDownLatch(2)
    RecordGenerator.generateRecord(storage, executor, CategoryHelper.ActionEvent) {
        listOf(ActionEvent(actionId = "format", shortcut = "ctrl alt L").toJsonString(),
                ActionEvent(actionId = "inspect", mode = TriggerMode.MOUSE.type).toJsonString())
                .also { firstRuns.countDown() }
    }
    RecordGenerator.generateRecord(storage, executor, CategoryHelper.UserIdentify) {
        listOf(UserIdentify("user-1").toJsonString()).also { firstRuns.countDown() }
    }
    firstRuns.await()
    executor.shutdown()
    // shutdown() lets the run in progress finish, so lists returned just after a countdown are
    // handed to the storage before it is read.
    executor.awaitTermination(10, TimeUnit.SECONDS)
    println("collected the first runs, executor shut down")

    // The first batch prints its records and then throws ReportException(503). The catch turns
    // that into -1, so the loop runs again and gets the same records.
    var failSend = true
    do {
        val count = try {
            storage.fetchRecordAndDelete(2) { records ->
                for (record in records) {
                    val json = CategoryHelper.resetIdentify(record, "user-1")
                    println("send ${CategoryHelper.of(json.get(CategoryHelper.categoryKey).asString)}: $json")
                }
                if (failSend) {
                    failSend = false
                    throw ReportException(503, "service unavailable")
                }
            }
        } catch (e: ReportException) {
            println("send failed: ReportException ${e.responseCode} ${e.message}; fetching the same records again")
            -1
        }
    } while (count != 0)
    storage.close()
    println("storage drained and closed")

    RecordStorage(File(args[0]), "example").persistRecords(listOf(ActionEvent(actionId = "example").toJsonString()))
    // listFiles returns null when the path is not a directory, hence the safe call. The prefix
    // filter picks only the "example" storage's files.
    File(args[0]).listFiles { file -> file.name.startsWith(RecordStorage.getRecordFilePrefix("example")) }?.forEach {
        println("named storage file ${it.path}: ${it.readText().trim()}")
    }
}
