/*
 * Builds the account security screen: a title bar plus four rows, three of which open web pages
 * and one of which opens a destroy account dialog. onCreate sets the layout and wires the clicks.
 * The notch callback then adapts the title bar and pads the same four rows away from the cutout.
 * start is the entry point and adds task flags for non-activity contexts.
 */
package com.landaren.zennorio.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.SdkReconstructActivity
import com.landaren.zennorio.commonlib.web.PritaRioActivity
import com.landaren.zennorio.view.LiuhaiTitleBar
import config.WebUrlConfig
import dialog.CommonDialog
import notch.NotchUtils
import utils.dp
import utils.onClick
import utils.resString
import utils.screenWidth

class PassportSecurityActivity : SdkReconstructActivity() {

    override fun onLiuhaiRectChange(liuhaiRect: Rect?) {
        super.onLiuhaiRectChange(liuhaiRect)
        // A null rect skips both the title bar and the padding update, leaving earlier padding in
        // place.
        if (liuhaiRect != null) {
            findViewById<LiuhaiTitleBar>(R.id.titleBar).adaptLiuhai(liuhaiRect)
            applySafeAreaPadding(liuhaiRect)
        }
    }

    /**
     * Pads the four rows horizontally so one side clears the cutout, keeping top and bottom
     * padding as they are.
     */
    fun applySafeAreaPadding(safeRect: Rect) {
        // 刘海一侧留出刘海宽度的边距，另一侧为15dp
        val landscape = NotchUtils.isNotchOnLeft(safeRect, screenWidth())
        // For example, with a cutout rect 90px wide and isNotchOnLeft true, each row gets 90px
        // left and 15dp right padding; otherwise the 90px goes to the right side.
        listOf<LinearLayout>(
            findViewById(R.id.mBtnChangePassword),
            findViewById(R.id.mBtnSecuritySettings),
            findViewById(R.id.mBtnPassportPrivacyAgreement),
            findViewById(R.id.mBtnDestroy)
        ).forEach { layout ->
            layout.setPadding(
                if (landscape) safeRect.width() else dp(15),
                layout.paddingTop,
                if (landscape) dp(15) else safeRect.width(),
                layout.paddingBottom
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passport_security)

        val titleBar = findViewById<LiuhaiTitleBar>(R.id.titleBar)
        val title = getString(R.string.zennorio_passport_security)

        // The title bar's back action behaves like the system back button.
        titleBar.setup(title) {
            onBackPressed()
        }

        val mBtnChangePassword = findViewById<LinearLayout>(R.id.mBtnChangePassword)
        mBtnChangePassword.onClick {
            // Page addresses come from WebUrlConfig by key, while the privacy agreement row below
            // uses a fixed address instead.
            PritaRioActivity.start(this, WebUrlConfig.getUrl("changePassword"))
        }

        val mBtnSecuritySettings = findViewById<LinearLayout>(R.id.mBtnSecuritySettings)
        mBtnSecuritySettings.onClick {
            PritaRioActivity.start(this, WebUrlConfig.getUrl("accountSafety"))
        }

        val mBtnPassportPrivacyAgreement =
            findViewById<LinearLayout>(R.id.mBtnPassportPrivacyAgreement)
        mBtnPassportPrivacyAgreement.onClick {
            PritaRioActivity.start(
                this,
                "https://user.example/?hideTitle=true#/privacyAgreement?hideBack=true&type=game&game=sdk"
            )
        }

        val mBtnDestroy = findViewById<LinearLayout>(R.id.mBtnDestroy)
        mBtnDestroy.onClick {
            CommonDialog(this).also {
                it.setDialogTitle(resString(R.string.zennorio_passport_destroy))
                it.setMessage(resString(R.string.zennorio_passport_destroy_account_content))
                it.setConfirmText(resString(R.string.zennorio_passport_destroy_account_confirm))
                // Confirming the dialog copies the passport number to the clipboard, with the
                // copier object itself passed as the callback.
                it.setOnConfirmClick(PassportNumberCopier)
            }.show()
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PassportSecurityActivity::class.java)
            // A non-activity context has no task to join, so NEW_TASK is required, and CLEAR_TASK
            // empties that task first. Any context that is not an Activity gets both
            // flags.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(intent)
        }
    }
}
