/*
 * Describes one plugin installed in the IDE for a user, including whether it is bundled and
 * enabled, and serializes it under the installedPlugin category.
 */
package com.alibaba.p3c.analytics.model

import com.alibaba.p3c.analytics.CategoryHelper

class InstalledPlugin(var userIdentify: String,
                      var version: String,
                      var category: String?,
                      var name: String,
                      var pluginId: String,
                      var bundled: Boolean,
                      var enabled: Boolean,
                      var ideType: String = IdeType.Idea.name) : Common() {

    fun toJsonString() = CategoryHelper.InstalledPlugin.toJson(this)
}
