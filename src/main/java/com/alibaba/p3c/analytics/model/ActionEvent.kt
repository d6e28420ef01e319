/*
 * Holds one user action, with its text, its shortcut and its trigger mode, and serializes it under
 * the actionEvent category.
 */
package com.alibaba.p3c.analytics.model

import com.alibaba.p3c.analytics.CategoryHelper

class ActionEvent(var identify: String? = "",
                  var actionId: String = "",
                  var text: String? = "",
                  var shortcut: String? = "",
                  val ideType: String = IdeType.Idea.type,
                  var mode: String = TriggerMode.KEY.type
) : Common() {
    fun toJsonString():String = CategoryHelper.ActionEvent.toJson(this)
}
