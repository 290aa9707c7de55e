/*
 * Splits a URI string into scheme, host, an "action" query value and the remaining query
 * parameters, and compares two instances by those parts. Parsing runs once in init. The fields
 * stay publicly mutable, so later changes affect equals and hashCode.
 */
package com.pridalio.android.gamebase.uri

import java.net.URI

class ParsedUri(val uri: String?) {
    var scheme: String? = null
    var host: String? = null
    var action: String? = null
    val params: MutableMap<String, String> = mutableMapOf()

    init {
        try {
            // A null or malformed string throws here, leaving scheme, host and action null and
            // params empty.
            val java_uri = URI(uri!!)
            scheme = java_uri.scheme
            host = java_uri.host

            // Example: query "action=open&id=7&flag" gives action "open" and params {id=7}. "flag"
            // has no "=" and is dropped, and "k=a=b" stores only "a".
            java_uri.query?.split("&")
                ?.filter { it.contains("=") }
                ?.forEach {
                    val params = it.split("=")
                    if (params.size > 1) {
                        if (params[0] == "action") {
                            action = params[1]
                        } else {
                            // A repeated key keeps its last value.
                            this.params[params[0]] = params[1]
                        }
                    }
                }
        } catch (e: Exception) {
            // Null or malformed URI: the parsed fields stay unset
        }
    }

    /**
     * Compares by content: sizes first, then each key and value. A non-map argument fails the cast
     * and counts as no match.
     */
    private fun paramsMatch(other: Any?): Boolean {
        try {
            val other_params = other as Map<*, *>
            if (params.size != other_params.size) {
                return false
            }

            params.forEach {
                if (!other_params.containsKey(it.key)) {
                    return false
                }
                if (other_params[it.key] != it.value) {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ParsedUri) {
            return false
        }

        if (scheme != other.scheme ||
            host != other.host ||
            action != other.action ||
            !paramsMatch(other.params)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = scheme?.hashCode() ?: 0
        result = 31 * result + (host?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        // Uses the same fields as equals. Map hashCode ignores entry order, which matches the
        // content comparison.
        result = 31 * result + params.hashCode()
        return result
    }
}
