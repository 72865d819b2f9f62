/*
 * Help screen that shows three question-and-answer pairs, all taken from LocaleManager. The second
 * answer comes from a different key on oversea builds. The title bar's back action calls
 * onBackPressed. When the screen-cutout rect changes, the title bar is padded and the content
 * container gets side padding equal to the cutout width. Each member first lets runtimeDirector
 * take over the call when isRedirect returns true.
 */
package com.landaren.zennorio.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import app.build.BuildConfig
import app.language.LocaleManager
import app.log.Logger
import app.util4.AppUtils
import cache.ResUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.SdkReconstructActivity
import com.landaren.zennorio.view.LiuhaiTitleBarV2
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlinx.android.synthetic.main.activity_understand.*
import com.landaren.hotfix.runtime.patch.EmptyArgs

class UnderstandActivity : SdkReconstructActivity() {

    companion object Starter {
        var runtimeDirector: RuntimeDirector? = null

        fun start(context: Context) {
            if (runtimeDirector?.isRedirect("-7782d9c0", 0) == true) {
                runtimeDirector?.invocationDispatch("-7782d9c0", 0, this, context)
                return
            }
            val starter = Intent(context, UnderstandActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (runtimeDirector?.isRedirect("-ccbef08", 1) == true) {
            runtimeDirector?.invocationDispatch("-ccbef08", 1, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_understand)

         // The lambda runs on the title bar's back action.
         titleBar.setTitle(LocaleManager.getText("setting_understand_app_title")) {
            onBackPressed()
        }

        val q1TitleStr = LocaleManager.getText("setting_understand_content_q1")
        val a1ContentStr = LocaleManager.getText("content_understand_yys_a1")

        tvQ1.text = q1TitleStr
        tvA1.text = a1ContentStr

        val q2TitleStr = LocaleManager.getText("setting_understand_content_q2")
        // Only the second answer differs between oversea and other builds.
        var a2ContentStr =    if (BuildConfig.isOversea) LocaleManager.getText("setting_understand_content_a2_oversea") else LocaleManager.getText("setting_understand_content_a2")
        tvQ2.text = q2TitleStr
        tvA2.text = a2ContentStr

        val q3TitleStr = LocaleManager.getText("setting_understand_content_q3")
        val a3ContentStr = LocaleManager.getText("content_understand_yys_a3")

        tvQ3.text = q3TitleStr
        tvA3.text = a3ContentStr


        // All six resolved strings are logged together, which makes missing translations visible.
        Logger.debug(
            "q1TitleStr = $q1TitleStr \n" +
                    "a1ContentStr = $a1ContentStr \n\n" +
                    "q2TitleStr = $q2TitleStr \n" +
                    "a2ContentStr = $a2ContentStr \n\n" +
                    " q3TitleStr = $q3TitleStr \n" +
                    "a3ContentStr = $a3ContentStr"
        )

    }

    override fun onLiuhaiRectChange(rect: Rect?) {
        if (runtimeDirector?.isRedirect("-ccbef08", 2) == true) {
            runtimeDirector?.invocationDispatch("-ccbef08", 2, this, rect)
            return
        }

        super.onLiuhaiRectChange(rect)

        // A null rect leaves both the title bar and the content padding unchanged.
        if (rect != null) {
            titleBar.applyLiuhaiPadding(rect)

            // Only the side that holds the cutout is padded, and top and bottom padding are kept.
            // For example, an 80-px-wide rect in the left half gives left padding 80 and right
            // padding 0; in the right half it gives left 0 and right 80.
            val isInLeftHalf = ResUtils.isInLeftHalf(rect, AppUtils.screenWidth)
            rlContentContainer.setPadding(
                /*paddingLeft*/ if (isInLeftHalf) rect.width() else 0,
                rlContentContainer.paddingTop,
                /*paddingRight*/ if (!isInLeftHalf) rect.width() else 0,
                rlContentContainer.paddingBottom
            )
        }
    }

    /**
     * Returns the application label. A labelRes of 0 means there is no string resource, so
     * nonLocalizedLabel is used instead; otherwise the resource is looked up through AppUtils.
     */
    val appName: String
        get() {
            if (runtimeDirector?.isRedirect("-ccbef08", 0) == true) {
                // The redirected result is cast to String, so the dispatch has to return a String.
                return runtimeDirector?.invocationDispatch("-ccbef08", 0, this, EmptyArgs.EMPTY) as String
            }
            val labelRes = applicationInfo.labelRes
            return if (labelRes == 0) {
                applicationInfo.nonLocalizedLabel.toString()
            } else {
                AppUtils.getStringRes(labelRes)
            }
        }
}
