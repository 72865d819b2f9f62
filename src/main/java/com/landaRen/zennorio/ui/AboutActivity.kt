package com.landaren.zennorio.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.SdkReconstructActivity
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.view.LiuhaiTitleBarV2
import com.landaren.combo.MHYCombo
import app.log.Logger
import app.build.BuildConfig
import kotlinx.android.synthetic.main.activity_about.*
import app.event.FinishEvent
import app.language.LocaleManager
import app.util.showToast
import app.util4.EventBus
import app.util4.AppUtils.setSafeClickListener
import pritario.PritaRioManager

class AboutActivity : SdkReconstructActivity() {

    /**
     * After the base handling, the rect is passed on to the title bar; a null rect leaves the
     * title bar's padding as it was.
     */
    override fun onLiuhaiRectChange(liuhai: Rect?) {
        super.onLiuhaiRectChange(liuhai)
        if (liuhai != null) {
            titleBar.applyLiuhaiPadding(liuhai)
        }
    }
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any synthetic view property such as titleBar or mAppVersion is touched,
        // since those views are looked up in this layout.
        setContentView(R.layout.activity_about)

        // The title bar's back action goes through onBackPressed, so it behaves like the system
        // back key.
        titleBar.setTitle(LocaleManager.getText("setting_about_app_title")) {
            onBackPressed()
        }

        mAppVersion.text = getAppVersion()
        mAppPackageId.text = ""
        mAppName.text = LocaleManager.getText("setting_app_name")
        //用户协议
        mBtnUserProtocol.paint.also {
            //设置下划线效果
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            //不显示锯齿
            it.isAntiAlias = true
        }.also {
            //拦截点击事件
            setSafeClickListener(mBtnUserProtocol) {
                // The URL is fetched on each tap, not in onCreate. A null module, a null URL or a
                // blank string all fall to the elvis branch and show the toast; a usable URL makes
                // also() return non-null, so no toast appears.
                MHYCombo.uaModule()?.getCurrentUserAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    PritaRioManager.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: LocaleManager.getText("net_work_error2").showToast()
            }
        }

        //隐私协议
        mBtnPrivacyProtocol.paint.also {
            // Assigning flags replaces every existing paint flag with the underline flag alone,
            // which is why anti-aliasing is switched back on in the next step.
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {
            setSafeClickListener(mBtnPrivacyProtocol) {
                MHYCombo.uaModule()?.getCurrentPrivacyAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    PritaRioManager.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: LocaleManager.getText("net_work_error2").showToast()
            }
        }

        // Read once and reused below for visibility and text choices; the click lambdas still read
        // BuildConfig.isOversea themselves.
        val isOversea = BuildConfig.isOversea

        //儿童隐私协议
        mBtnChildrenPrivacyProtocol.paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {
            // The minors, third-party and personal info links are only shown on non-oversea
            // builds; the listener is still attached either way.
            mBtnChildrenPrivacyProtocol.visibility = if (!isOversea) View.VISIBLE else View.GONE
            setSafeClickListener(mBtnChildrenPrivacyProtocol) {
                MHYCombo.uaModule()?.getCurrentMinorsAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    PritaRioManager.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: LocaleManager.getText("net_work_error2").showToast()
            }
        }

        // 第三方隐私协议
        mBtnThirdPartySharedList.paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {

            mBtnThirdPartySharedList.visibility = if (!isOversea) View.VISIBLE else View.GONE
            setSafeClickListener(mBtnThirdPartySharedList) {
                MHYCombo.uaModule()?.getCurrentThirdPartyAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    PritaRioManager.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: LocaleManager.getText("net_work_error2").showToast()
            }
        }

        //个人信息收集清单
        mBtnPersonalInfoCollectionList.paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {
            mBtnPersonalInfoCollectionList.visibility = if (!isOversea) View.VISIBLE else View.GONE
            setSafeClickListener(mBtnPersonalInfoCollectionList) {
                // Unlike the other links, this is handed entirely to accountModule(); if it is
                // null, the tap does nothing and no toast is shown.
                MHYCombo.accountModule()?.openPersonalInfo()
            }
        }

        if (isOversea) {
            //备案号
            mIcpRecordNumber.setVisibility(View.GONE)
        } else {
            //备案号
            mIcpRecordNumber.setVisibility(View.VISIBLE)
            // The record number URL comes from Box with a fallback default and is read once when
            // the screen is created; every tap reuses that value.
            mIcpRecordNumber.paint.also {
                //设置下划线效果
                it.flags = Paint.UNDERLINE_TEXT_FLAG
                //不显示锯齿
                it.isAntiAlias = true
            }.also {
                //拦截点击事件
                val recordNumberUrl = Box.getString("search_cloud_game_record_number_url", "https://beian.miit.gov.cn")
                setSafeClickListener(mIcpRecordNumber) {
                    // startActivity throws when no app can handle ACTION_VIEW for the URI.
                    // Catching it here logs the URL and shows a not-supported toast instead of
                    // crashing.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(recordNumberUrl)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Logger.error("mIcpRecordNumber: can't open this url " + recordNumberUrl)
                        LocaleManager.getText("router_function_not_supported").showToast()
                    }
                }
            }
        }

        mTvCopyright.text = if (isOversea) {
            LocaleManager.getText("zennorio_about_copyright_oversea")
        } else {
            LocaleManager.getText("zennorio_about_copyright")
        }

        // mMailTip is only set when the flavor's email text is non-empty; otherwise the view keeps
        // whatever text the layout gave it.
        LocaleManager.getText(if (isOversea) "customer_service_email_oversea" else "customer_service_email").takeIf {
            !TextUtils.isEmpty(it)
        }?.let {
            LocaleManager.format("about_email_address", it).also {
                mMailTip.text = it
            }
        }

    }

    fun getAppVersion(): String {
        // The version shown is a fixed literal formatted into the about_app_version text, not a
        // value read from the package.
        return LocaleManager.format("about_app_version", "6.5.0")
    }

    override fun getActivityName(): String {
        return activityName
    }

    /**
     * The event is posted after super.finish(), once per call, carrying the same name that
     * getActivityName returns.
     */
    override fun finish() {
        super.finish()
        EventBus.post(FinishEvent(getActivityName()))
    }

    companion object {
        const val activityName = "AboutActivity"

        /**
         * Builds a plain explicit intent with no flags or extras and starts it from the given
         * context.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    AboutActivity::class.java
                )
            )
        }
    }
}
