package com.alibaba.p3c.analytics.storage

/**
 * Record queue: persist calls append string records, and fetchRecordAndDelete drains them in
 * batches.
 */
interface Storage {

    /**
     * write a record
     */
    fun persistRecord(record: String)

    /**
     * write records
     */
    fun persistRecords(records: List<String>)

    /**
     * call operation function before delete from storage
     * @return with fetching records count
     */
    fun fetchRecordAndDelete(limit: Int, operation: (List<String>) -> Unit): Int

    /**
     * call when not use this storage
     */
    fun close()

}
