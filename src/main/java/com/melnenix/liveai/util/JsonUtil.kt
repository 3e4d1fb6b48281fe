/*
 * Returns true if a string parses as a JSON object or else as a JSON array. A bare value such as
 * 42 fails both and gives false.
 */
package com.melnenix.liveai.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {

    fun isValidJson(str: String?): Boolean {
        return try {
            // 尝试将其解析为JSONObject
            JSONObject(str)
            true
        } catch (e: JSONException) {
            // 尝试将其解析为JSONArray
            try {
                JSONArray(str)
                true
            } catch (e: JSONException) {
                false
            }
        }
    }
}
