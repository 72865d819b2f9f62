/*
 * Shows a verification screen hosted inside SdkActivity. navigate packs a VerifyConfig into an
 * Intent under "entity" and starts SdkActivity for result with REQUEST_CODE. The init block reads
 * that same extra back and sets a SafetyVerifyLayout built from it as the content view.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyLayout
import android.app.Activity
import android.content.Intent

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity

import java.io.Serializable

/**
 * 加强验证
 */
class ModifyVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {

    init {
        val entity = intent.extras?.getSerializable("entity")
        // If the extra is missing, entity is null and the cast to the non-null VerifyConfig
        // throws, so this screen must be opened through navigate.
        sdkActivity.setContentView(SafetyVerifyLayout(sdkActivity, entity as VerifyConfig))
    }

    /**
     * Serializable so it can travel as an Intent extra; PhoneLoginEntity must also be serializable
     * or writing the extra fails.
     */
    data class VerifyConfig(
        val mobile: String,
        val email: String,
        var ticket: String,
        val entity: PhoneLoginEntity
    ) : Serializable

    companion object {
        const val REQUEST_CODE = 679

        const val RESULT_VERIFY_OTHER_INVALID = 101

        fun navigate(context: Activity, config: VerifyConfig) {
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity")
            // The "entity" key must match the key read in init.
            intent.putExtra("entity", config)
            context.startActivityForResult(intent, REQUEST_CODE)
        }

    }
}
