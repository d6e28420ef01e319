/*
 * Names the supported IDEs; type holds the string that records carry.
 */
package com.alibaba.p3c.analytics.model

enum class IdeType(val type: String) {
    Eclipse("Eclipse"),
    Idea("Idea")
}
