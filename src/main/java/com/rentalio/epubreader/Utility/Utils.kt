/*
 * One pass copies each character and escapes only what JSON requires; the result has no
 * surrounding quotes.
 */
package com.rentalio.epubreader.Utility

/** Text helpers of the reader. */
object Utils {
    /** Escapes backslashes, quotes and control characters, so the text can travel inside a JSON string. */
    @JvmStatic
    fun escapeString(s: String): String {
        val sb = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                '\u000C' -> sb.append("\\f")
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }
}
