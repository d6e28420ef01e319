/*
 * Base for records that stamps each one with its creation time in milliseconds, exposes that time
 * as a Date and renders itself as JSON.
 */
package com.alibaba.p3c.analytics.model

import com.alibaba.p3c.analytics.CategoryHelper
import java.util.Date

open class Common(open var timestamp: Long = System.currentTimeMillis()) {
    open val recordTime: Date
        get() = Date(timestamp)

    override fun toString(): String {
        return CategoryHelper.gson.toJson(this)
    }
}
