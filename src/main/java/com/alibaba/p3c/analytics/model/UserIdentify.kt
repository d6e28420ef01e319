/*
 * Describes a user by an identify string plus the local user, OS name, OS version and Java
 * version, which default to JVM system properties; toJsonString delegates to
 * CategoryHelper.UserIdentify.toJson.
 */
package com.alibaba.p3c.analytics.model

import com.alibaba.p3c.analytics.CategoryHelper

class UserIdentify(
        var identify: String,
        var localUser: String = System.getProperty("user.name"),
        var osName: String = System.getProperty("os.name"),
        var osVersion: String = System.getProperty("os.version"),
        var javaVersion: String = System.getProperty("java.version"))
    : Common() {

    fun toJsonString(): String = CategoryHelper.UserIdentify.toJson(this)
}
