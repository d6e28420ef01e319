/*
 * Trigger modes stored on action events as their lowercase type strings.
 */
package com.alibaba.p3c.analytics.model

enum class TriggerMode(val type: String) {
    KEY("key"),
    MOUSE("mouse"),
}
