/*
 * Ties each record category to its wire name and collection period, and turns model objects into
 * JSON tagged with that name. toJson serializes through the shared gson, so properties come out in
 * lower case with underscores, then adds recordCategory. of finds a constant by wire name, and
 * resetIdentify rewrites identify on an already serialized record.
 */
package com.alibaba.p3c.analytics

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit

enum class CategoryHelper(val category: String, val period: Long, val timeUnit: TimeUnit) {

    IdeInfo("ideInfo", 6, TimeUnit.HOURS),
    UserIdentify("userIdentify", 6, TimeUnit.HOURS),
    InstalledPlugin("installedPlugin", 6, TimeUnit.HOURS),
    ActionEvent("actionEvent", 30, TimeUnit.SECONDS),
    AnalyticsResult("analyticsResult", 10, TimeUnit.SECONDS);

    companion object {
        fun resetIdentify(record: String, identify: String): JsonObject {
            val jsonObject = parser.parse(record).asJsonObject
            jsonObject.addProperty("identify", identify)
            return jsonObject
        }

        @Suppress("MemberVisibilityCanBePrivate")
        val categoryKey: String = "recordCategory"
        val gson: Gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
        val parser = JsonParser()

        /**
         * Returns null for a name no constant uses, for example of("x").
         */
        fun of(category: String): CategoryHelper? = values().singleOrNull { it.category == category }
    }

    fun toJson(data: Any): String {
        val json = gson.toJsonTree(data).asJsonObject
        // This key is added after the naming policy has run, so it stays recordCategory while
        // userIdentify becomes user_identify; asJsonObject requires data to serialize to a JSON
        // object.
        json.addProperty(categoryKey, category)
        return json.toString()
    }
}
