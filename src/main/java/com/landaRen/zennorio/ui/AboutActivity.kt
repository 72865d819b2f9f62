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
import ee.Logger
import app.build.BuildConfig
import kotlinx.android.synthetic.main.activity_about.*
import n8.FinishEvent
import o2.StringRes
import s8.EventBus
import s8.onClick
import s8.setVisibility
import s8.showToast
import y8.WebNavigator

class AboutActivity : SdkReconstructActivity() {

    override fun onLiuhaiRectChange(liuhai: Rect?) {
        super.onLiuhaiRectChange(liuhai)
        // A null rect is ignored, so the title bar keeps its last adaptation.
        if (liuhai != null) {
            titleBar.adaptLiuhai(liuhai)
        }
    }
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        titleBar.setTitleAndBack(StringRes.getString("setting_about_app_title")) {
            onBackPressed()
        }

        mAppVersion.text = getAppVersion()
        mAppPackageId.text = ""
        mAppName.text = StringRes.getString("setting_app_name")
        //用户协议
        mBtnUserProtocol.paint.also {
            //设置下划线效果
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            //不显示锯齿
            it.isAntiAlias = true
        }.also {
            //拦截点击事件
            mBtnUserProtocol.onClick {
                // The toast shows when uaModule() is null, when there is no URL, or when the URL
                // is blank. Overseas builds pass an empty language tag, and others pass "zh-CN".
                MHYCombo.uaModule()?.getCurrentUserAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    WebNavigator.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: showToast(StringRes.getString("net_work_error2"))
            }
        }

        //隐私协议
        mBtnPrivacyProtocol.paint.also {
            // Assigning flags replaces every paint flag, so anti-aliasing must be set after it or
            // it would be cleared.
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {
            mBtnPrivacyProtocol.onClick {
                MHYCombo.uaModule()?.getCurrentPrivacyAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    WebNavigator.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: showToast(StringRes.getString("net_work_error2"))
            }
        }

        val isOversea = BuildConfig.isOversea

        //儿童隐私协议
        mBtnChildrenPrivacyProtocol.paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {
            // The view is hidden on overseas builds, but its click handler is still attached.
            mBtnChildrenPrivacyProtocol.setVisibility(!isOversea)
            mBtnChildrenPrivacyProtocol.onClick {
                MHYCombo.uaModule()?.getCurrentMinorsAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    WebNavigator.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: showToast(StringRes.getString("net_work_error2"))
            }
        }

        // 第三方隐私协议
        mBtnThirdPartySharedList.paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {

            mBtnThirdPartySharedList.setVisibility(!isOversea)
            mBtnThirdPartySharedList.onClick {
                MHYCombo.uaModule()?.getCurrentThirdPartyAgreementUrl()?.takeIf { uri -> !uri.isBlank() }?.also { url ->
                    WebNavigator.openUrl(this, url, if (BuildConfig.isOversea) "" else "zh-CN")
                } ?: showToast(StringRes.getString("net_work_error2"))
            }
        }

        //个人信息收集清单
        mBtnPersonalInfoCollectionList.paint.also {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }.also {
            mBtnPersonalInfoCollectionList.setVisibility(!isOversea)
            mBtnPersonalInfoCollectionList.onClick {
                // Unlike the agreement links, this does nothing without a toast when
                // accountModule() is null.
                MHYCombo.accountModule()?.openPersonalInfo()
            }
        }

        if (isOversea) {
            //备案号
            mIcpRecordNumber.setVisibility(View.GONE)
        } else {
            //备案号
            mIcpRecordNumber.setVisibility(View.VISIBLE)
            mIcpRecordNumber.paint.also {
                //设置下划线效果
                it.flags = Paint.UNDERLINE_TEXT_FLAG
                //不显示锯齿
                it.isAntiAlias = true
            }.also {
                //拦截点击事件
                val recordNumberUrl = Box.getString("search_cloud_game_record_number_url", "https://beian.miit.gov.cn")
                // recordNumberUrl is read once in onCreate, so config changes after that do not
                // reach this click.
                mIcpRecordNumber.onClick {
                    // startActivity throws if no app handles ACTION_VIEW for this URI. That case
                    // is logged and shown as a toast instead of crashing.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(recordNumberUrl)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Logger.echoError("mIcpRecordNumber: can't open this url " + recordNumberUrl)
                        showToast(StringRes.getString("router_function_not_supported"))
                    }
                }
            }
        }

        mTvCopyright.text = if (isOversea) {
            StringRes.getString("zennorio_about_copyright_oversea")
        } else {
            StringRes.getString("zennorio_about_copyright")
        }

        // When the email string is empty, mMailTip keeps its layout text.
        StringRes.getString(if (isOversea) "customer_service_email_oversea" else "customer_service_email").takeIf {
            !TextUtils.isEmpty(it)
        }?.let {
            StringRes.getFormattedString("about_email_address", it).also {
                mMailTip.text = it
            }
        }

    }

    fun getAppVersion(): String {
        // The version is a fixed literal and is not read from the installed package.
        return StringRes.getFormattedString("about_app_version", "6.5.0")
    }

    override fun getActivityName(): String {
        return activityName
    }

    override fun finish() {
        super.finish()
        // The FinishEvent is posted after super.finish() and carries activityName.
        EventBus.post(FinishEvent(getActivityName()))
    }

    companion object {
        const val activityName = "AboutActivity"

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
