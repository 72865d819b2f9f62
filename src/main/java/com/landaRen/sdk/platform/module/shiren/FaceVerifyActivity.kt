/*
 * Runs a face-verification screen inside a host SdkActivity, built from the PhoneLoginEntity
 * passed in the intent. When the user asks to verify with the agreement checked, it requests
 * camera permission, fetches a ticket and then a token from RealPeopleService, forces portrait and
 * launches RPVerify. The RPVerify onFinish callback restores the saved orientation and either
 * opens WaitResultActivity or posts a delayed toast. realPeopleTicket is shared between the ticket
 * callback and onFinish. Later screens report back through onActivityResult, which completes the
 * login or refreshes the shown user info, while back and cancel actions go through confirmation
 * dialogs.
 */
package com.landaRen.sdk.platform.module.shiren

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Handler
import android.text.TextUtils
import com.alibaba.security.realidentity.RPConfig
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.PermissionUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.utils.MDKTools.getString
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager.BIND_REALPEOPLE_OPT
import com.landaRen.sdk.platform.module.shiren.RealPersonManager.VERIFY_REALPEOPLE_OPT
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils

class FaceVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    /**
     * Written in the ticket callback of startVerify and read in onFinish; while it is still empty,
     * a passing result navigates nowhere.
     */
    private var realPeopleTicket: String = ""

    /**
     * Request code handed to PermissionUtils, whose results come back through
     * onRequestPermissionsResult and onActivityResult.
     */
    private val CAMERA_REQUEST_CODE = 205

    /**
     * Overwritten in init with the host's orientation before anything changes it, so
     * resumeOrientation can put it back after RPVerify finishes.
     */
    private var originOrt = SCREEN_ORIENTATION_BEHIND

    /**
     * The intent must carry a PhoneLoginEntity under "entity"; if the extra is missing, this
     * non-null cast throws while the screen is being constructed.
     */
    private val phoneLoginEntity = intent.extras?.getSerializable("entity") as PhoneLoginEntity
    /**
     * Assigned in init, which runs after every property initializer above, so phoneLoginEntity is
     * already set when the layout is built.
     */
    private val faceVerifyLayout: FaceVerifyLayout

    private var rpConfig: RPConfig? = null

    /**
     * Created in init on the host's main looper and used only to post toasts 500 ms later.
     */
    private var mainHandler: Handler? = null

    /**
     * Builds a camera request with a tip text and a go-to-settings dialog that has an empty title;
     * the outcome arrives on the given callback.
     */
    private fun callPermission(callback: PermissionUtils.RequestPermissionResultCallback) {
        PermissionUtils.requestPermission(
            sdkActivity,
            PermissionUtils.RequestPermissionParam(
                CAMERA_REQUEST_CODE,
                Manifest.permission.CAMERA,
                callback,
                PermissionUtils.TipsUIParam(getString("real_people_request_camera_tip")),
                PermissionUtils.GotoSettingUIParam(
                    "",
                    getString("real_people_setting_camera_tip"),
                    getString("combo_platform_cancel"),
                    getString("combo_qrcode_goto_setting")
                )
            )
        )
    }

    /**
     * Writes only when the orientation differs, so an already portrait host gets no redundant
     * request.
     */
    private fun changeOrientation() {
        if (sdkActivity.requestedOrientation != SCREEN_ORIENTATION_PORTRAIT) {
            sdkActivity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * If realNameOperation equals VERIFY_REALPEOPLE_OPT, the action is "verify_realperson". Any
     * other value gives "bind_realperson". startVerify and WaitResultActivity both use this same
     * action string.
     */
    private fun getAction(): String {
        return if (TextUtils.equals(VERIFY_REALPEOPLE_OPT, phoneLoginEntity.realNameOperation)) {  // 验证实名
            "verify_realperson"
        } else{
            "bind_realperson"
        }
    }

    /**
     * Both keys are always sent, so the stages that pass no result, such as "init" and "call
     * verify", report an empty result.
     */
    private fun kibanaReport(stage: String, result: String = "") {
        MDKTools.kibanaReport(mapOf(
            "face_verify_stage" to stage,
            "face_verify_result" to result
        ))
    }

    private fun resumeOrientation() {
        if (sdkActivity.requestedOrientation != originOrt) {
            sdkActivity.requestedOrientation = originOrt
        }
    }

    /**
     * Records the same trace value as rpVerifyFailed and shows its toast 500 ms later on the main
     * handler, not immediately.
     */
    private fun rpVerifyCancel() {
        MDKInternalTracker.traceRealPeople(7)
        mainHandler?.postDelayed(Runnable {
            ToastUtils.show(getString("real_people_verify_cancel"))
        }, 500)
    }

    private fun rpVerifyFailed() {
        MDKInternalTracker.traceRealPeople(7)
        mainHandler?.postDelayed(Runnable {
            ToastUtils.show(getString("real_people_verify_fail"))
        }, 500)
    }

    /**
     * Choosing index 2 confirms the exit. With an empty backModel, it reopens the login UI without
     * finishing the host. Otherwise it finishes the host. One trace value is recorded when the
     * dialog is shown and another on confirmation.
     */
    private fun showBackDialog() {
        TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(index: Int) {
                if (index == 2) { // 确认-退出
                    MDKInternalTracker.traceRealPeople(10)
                    if (TextUtils.isEmpty(backModel)) {
                        LoginManager.getInstance().showLoginUI()
                    } else {
                        sdkActivity.finish()
                    }

                }
            }
        }, getString("real_people_back_tip"), getString("ensure_back"), getString("real_people_continue_verify")).show()
        MDKInternalTracker.traceRealPeople(9)
    }

    /**
     * Only index 1 acts, and it goes to verifyCancel, which still completes the login. Any other
     * choice just closes the dialog.
     */
    private fun showCancelDialog() {
        TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(index: Int) {
                if (index == 1) { // 继续游戏
                    verifyCancel()
                }
            }
        }, getString("real_people_anti_addiction_tip"), getString("back"), getString("continue_login")).show()
        MDKInternalTracker.traceRealPeople(11)
    }

    /**
     * Chains two requests: first a ticket for the account uid, token and action, then a
     * RealPersonEntity for that ticket. Orientation is forced to portrait only right before
     * startByNative, so an empty token or an error leaves the host orientation untouched.
     */
    private fun startVerify(entity: PhoneLoginEntity, rpEventListener: RPEventListener) {
        val action = getAction()
        RealPeopleService.requestTicket(entity.account.uid, entity.account.token, action) { ticket ->
            realPeopleTicket = ticket

            RealPeopleService.requestRealPerson(ticket, entity.realNameOperation).subscribe(object : ProgressSubscriber<RealPersonEntity>(){
                override fun call(entity: RealPersonEntity?) {
                    // An empty or null token stops the flow here with a log and a failure toast,
                    // and RPVerify is never started.
                    if (TextUtils.isEmpty(entity?.token)) {
                        ComboLog.e("requestRealPerson token is empty!");
                        ToastUtils.show(getString("real_people_verify_fail"));
                    } else {
                        changeOrientation() // 默认竖屏
                        MDKInternalTracker.traceRealPeople(4)
                        kibanaReport("call verify")
                        RPVerify.startByNative(sdkActivity, entity?.token, rpConfig, rpEventListener)
                    }
                }

                override fun onError(e: Throwable?) {
                    ComboLog.e("requestRealPerson err! ${e?.message}")
                    // Logs the error, then delegates to the ProgressSubscriber default handling.
                    super.onError(e)
                }
            })
        }
    }

    /**
     * Reports the login result for the entity's account with the flag false, shows the old login
     * tips and finishes the host, recording a trace value first.
     */
    private fun verifyCancel() {
        MDKInternalTracker.traceRealPeople(12)
        LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        sdkActivity.finish()
    }

    /**
     * Same completion steps as verifyCancel, minus the trace; it is reached only from
     * onActivityResult with request 677 and result 100.
     */
    private fun verifySucceed() {
        LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        sdkActivity.finish()
    }

    /**
     * Returning true consumes the back press, so the confirmation dialog decides whether to leave.
     */
    override fun interceptBackPressed(): Boolean {
        showBackDialog()
        return true
    }

    /**
     * Order matters here: the original orientation is captured before any change, RPVerify.init
     * runs before any startByNative call, and mainHandler exists before any callback can post a
     * toast.
     */
    init {
        // Null realName or identityCard is shown as an empty string. The last flag is true only
        // when the operation equals BIND_REALPEOPLE_OPT.
        faceVerifyLayout = FaceVerifyLayout(
            sdkActivity,
            phoneLoginEntity.account.realName ?: "",
            phoneLoginEntity.account.identityCard ?: "",
            TextUtils.equals(BIND_REALPEOPLE_OPT, phoneLoginEntity.realNameOperation)
        )

        originOrt = sdkActivity.requestedOrientation

        RPVerify.init(sdkActivity)


        // This config is stored and passed to every startByNative call.
        rpConfig = RPConfig.Builder()
            .setNeedSound(false)    // 关闭引导页声音
            .setShouldAlertOnExit(true)  // 是否需要弹出退出二次确认。
            .build()

        sdkActivity.setContentView(faceVerifyLayout)

        MDKInternalTracker.traceRealPeople(1)
        kibanaReport("init")
        mainHandler = Handler(sdkActivity.mainLooper)

        // All user actions on the layout arrive through this listener.
        faceVerifyLayout.actionListener = object : FaceVerifyLayout.ActionListener {
            override fun onShowRule() {
                MDKInternalTracker.traceRealPeople(13)
                // The rule, help and agreement pages all load through WebManager with the same
                // trailing arguments and differ only in URL.
                WebManager.getInstance().load(MdkDomain.webShirenRule, null, null, 2, "", false)
            }

            override fun onHelp() {
                MDKInternalTracker.traceRealPeople(14)
                WebManager.getInstance().load(MdkDomain.webShirenHelp, null, null, 2, "", false)
            }

            override fun onCancel() {
                showCancelDialog()
            }

            override fun onBack() {
                showBackDialog()
            }

            override fun onModify() {
                ModifyRealPeopleActivity.navigate(mSdkActivity, phoneLoginEntity)
            }

            override fun onVerify(name: String?, certifyNo: String?) {
                // If the agreement is unchecked, the user gets a toast and no permission request
                // is made.
                if (!faceVerifyLayout.isAgreementChecked) {
                    ToastUtils.show(getString("read_user_agreement_first"))
                } else {
                    MDKInternalTracker.traceRealPeople(3)
                    callPermission(
                        object : PermissionUtils.RequestPermissionResultCallback {
                            override fun onSuccess() {
                                startVerify(phoneLoginEntity, object : RPEventListener {
                                    // Restores the orientation before branching, so every outcome
                                    // gets the host's original orientation back. It then logs and
                                    // reports the result, code and message.
                                    override fun onFinish(rpResult: RPResult, code: String, msg: String) {
                                        resumeOrientation()
                                        ComboLog.i("RPVerify onFinish $rpResult $code $msg");
                                        kibanaReport("finish", "$rpResult $code $msg")
                                        // A pass opens WaitResultActivity only if a ticket was
                                        // stored. Otherwise only the trace is recorded.
                                        if (rpResult == RPResult.AUDIT_PASS) {  // 认证通过
                                            MDKInternalTracker.traceRealPeople(5)
                                            if (!TextUtils.isEmpty(realPeopleTicket)) {
                                                WaitResultActivity.navigate(mSdkActivity, realPeopleTicket, getAction())
                                            }
                                        } else if (rpResult == RPResult.AUDIT_NOT) { // 认证未通过
                                            // On AUDIT_NOT, code "-1" shows the cancel toast, and
                                            // "3101" records an extra trace before the failure
                                            // toast. For example, "3101" records trace 8 and then
                                            // trace 7. Every other code shows only the failure
                                            // toast.
                                            when (code) {
                                                "-1" -> {
                                                    rpVerifyCancel()
                                                }
                                                "3101" -> {
                                                    MDKInternalTracker.traceRealPeople(8)
                                                    rpVerifyFailed()
                                                }
                                                else -> {
                                                    rpVerifyFailed()
                                                }
                                            }
                                        } else {
                                            // Any result other than AUDIT_PASS or AUDIT_NOT is
                                            // handled as a failure.
                                            rpVerifyFailed()
                                        }
                                    }
                                })
                            }

                            override fun onFailure() {

                            }
                        })
                }
            }
            override fun onShowUserAgreement() {
                WebManager.getInstance().load(MdkDomain.webShirenUserAgreement, null, null, 2, "", false)
            }

            override fun onShowFaceAgreement() {
                WebManager.getInstance().load(MdkDomain.webShirenFaceAgreement, null, null, 2, "", false)
            }

            override fun onShowMinorPrivacy() {
                WebManager.getInstance().load(MdkDomain.webShirenMinorPrivacy, null, null, 2, "", false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded to PermissionUtils first, whatever its request code, before
        // this screen's own codes are checked.
        PermissionUtils.onActivityResult(sdkActivity, requestCode, resultCode, data)

        // For request 677, result 101 shows the failure toast, result 100 completes the login, and
        // any other result is ignored.
        if (requestCode == 677) {
            if (resultCode == 101) {
                rpVerifyFailed()
            } else if (resultCode == 100) {
                verifySucceed()
            }
        }

        // Missing "user_name" or "user_id" extras become empty strings before the layout is
        // refreshed.
        if (requestCode == 678 && resultCode == 100) {
            val name = data?.extras?.getString("user_name") ?: ""
            val uid = data?.extras?.getString("user_id") ?: ""
            faceVerifyLayout.updateUserInfo(name, uid)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // Forwards permission results to PermissionUtils, which invokes the callback passed in
        // callPermission.
        PermissionUtils.onRequestPermissionsResult(sdkActivity, requestCode, permissions, grantResults)
    }

}
