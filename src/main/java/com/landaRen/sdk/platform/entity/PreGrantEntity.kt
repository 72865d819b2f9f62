/*
 * Holds a single ticket string, initialised empty and exposed read-only.
 */
package com.landaRen.sdk.platform.entity

class PreGrantEntity {
    val ticket: String = ""
}
