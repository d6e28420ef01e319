/*
 * Checks CategoryHelper. toJsonString must give snake_case keys, a category tag and no
 * record_time, while toString has no tag. of must resolve only known category names. resetIdentify
 * must overwrite the identify field.
 */
package com.alibaba.p3c.analytics

import com.alibaba.p3c.analytics.model.ActionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class CategoryHelperTest {

    @Test
    fun recordIsSnakeCaseJsonTaggedWithItsCategory() {
        val event = ActionEvent(actionId = "format")
        val json = CategoryHelper.parser.parse(event.toJsonString()).asJsonObject
        assertEquals("format", json.get("action_id").asString)
        assertEquals(event.timestamp, json.get("timestamp").asLong)
        assertEquals("actionEvent", json.get(CategoryHelper.categoryKey).asString)
        assertFalse(json.has("record_time"))
        assertFalse(CategoryHelper.parser.parse(event.toString()).asJsonObject.has(CategoryHelper.categoryKey))
    }

    @Test
    fun ofFindsKnownCategoriesOnly() {
        assertEquals(CategoryHelper.UserIdentify, CategoryHelper.of("userIdentify"))
        assertNull(CategoryHelper.of("unknown"))
    }

    @Test
    fun resetIdentifyOverwritesAndRejectsNonObjects() {
        val json = CategoryHelper.resetIdentify(ActionEvent(identify = "old").toJsonString(), "new")
        assertEquals("new", json.get("identify").asString)
        // The test expects input that parses to a JSON array, not an object, to be refused with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { CategoryHelper.resetIdentify("[1]", "new") }
    }
}
