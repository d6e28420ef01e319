/*
 * Describes the running IDE and its environment for one user and serializes it under the ideInfo
 * category, with the timestamp inherited from Common.
 */
package com.alibaba.p3c.analytics.model

import com.alibaba.p3c.analytics.CategoryHelper

class IdeInfo(var userIdentify: String,
              var fullName: String,
              var fullVersion: String,
              var majorVersion: String,
              var minorVersion: String,
              var buildNumber: String,
              var type: String = IdeType.Idea.type,
              var osName: String = System.getProperty("os.name"),
              var osVersion: String = System.getProperty("os.version"),
              var javaVersion: String = System.getProperty("java.version")
) : Common() {
    fun toJsonString() = CategoryHelper.IdeInfo.toJson(this)
}
