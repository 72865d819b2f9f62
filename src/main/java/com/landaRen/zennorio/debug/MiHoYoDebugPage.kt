package com.landaren.zennorio.debug

import android.content.Context
import android.view.View
import app.wolf.BaseWolfPage
import com.landaRen.cloudgames.ys.R

/** The debug panel's business page: buttons that make the app crash or block its main thread. */
class MiHoYoDebugPage(context: Context) : BaseWolfPage(context) {

    init {
        findViewById<View>(R.id.btnDebugFakeCrash).setOnClickListener(FakeCrashListener)
        findViewById<View>(R.id.btnDebugSleep).setOnClickListener(SleepClickListener)
    }

    override fun getLayoutResId(): Int = R.layout.wolf_page_debug_business
}
