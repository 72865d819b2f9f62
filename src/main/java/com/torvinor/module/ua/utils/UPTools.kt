package com.torvinor.module.ua.utils

import com.torvinor.openapi.ComboApplication

/** The texts of the agreement screens: the app's string resources, by key; "" for a key it lacks. */
object UPTools {
    fun getString(key: String): String {
        val context = ComboApplication.getContext() ?: return ""
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }
}
