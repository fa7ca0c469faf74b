/*
 * Checks AppState's JSON helpers. The typed readers fall back to an empty string, 0, 0.0 or false
 * for JSON null and for absent keys, and toJsonString turns a map into JSON object text.
 */
package com.core.baselibrary.util

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    @Test
    fun jsonReadersGiveDefaultsForNullAndMissingKeys() {
        // "i" holds the string "7", so getJsonInt must convert it; "l" is 9,000,000,000, above
        // Int's 2,147,483,647, so it only fits the long reader.
        val json = JSONObject("{\"s\":\"x\",\"i\":\"7\",\"d\":2.5,\"l\":9000000000,\"b\":true,\"n\":null}")
        assertEquals("x", AppState.getJsonString("s", json))
        assertEquals(7, AppState.getJsonInt("i", json))
        assertEquals(2.5, AppState.getJsonDouble("d", json), 0.0)
        assertEquals(9000000000L, AppState.getJsonLong("l", json))
        assertEquals("", AppState.getJsonString("n", json))
        assertEquals("", AppState.getJsonString("missing", json))
        assertEquals(0, AppState.getJsonInt("n", json))
        assertEquals(0.0, AppState.getJsonDouble("missing", json), 0.0)
        assertFalse(AppState.getJsonBoolean("n", json))
    }

    @Test
    fun toJsonStringQuotesOnlyStrings() {
        assertEquals("{\"Guid\":\"g\",\"Stage\":2,\"Ok\":true}",
            AppState.toJsonString(linkedMapOf("Guid" to "g", "Stage" to 2, "Ok" to true)))
        assertEquals("{}", AppState.toJsonString(emptyMap()))
        // A quote, backslash or line break in a value stays inside it.
        val note = "say \"hi\" C:\\tmp\nbye"
        assertEquals(note, JSONObject(AppState.toJsonString(mapOf("Note" to note, "Stage" to 2))).getString("Note"))
    }
}
