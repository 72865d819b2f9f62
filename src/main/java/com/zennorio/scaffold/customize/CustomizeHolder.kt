package com.zennorio.scaffold.customize

import android.content.Context
import com.google.gson.Gson

/**
 * The look that a build customizes (dialog, float view, tip and queue backgrounds ...). It is read
 * once at start from the asset customize.json; without that file every screen keeps its own look.
 */
object CustomizeHolder {

    private const val ASSET_NAME = "customize.json"

    @Volatile
    private var config: CustomizeConfig? = null

    @JvmStatic
    fun init(context: Context) {
        if (context.assets.list("")?.contains(ASSET_NAME) != true) return
        config = context.assets.open(ASSET_NAME).bufferedReader().use {
            Gson().fromJson(it, CustomizeConfig::class.java)
        }
    }

    @JvmStatic
    fun getConfig(): CustomizeConfig? = config
}
