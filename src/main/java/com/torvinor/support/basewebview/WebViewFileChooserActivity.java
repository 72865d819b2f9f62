/*
 * Runs the file-picking step for a web page's file input. It takes a WebViewChromeClient passed in
 * a binder extra. From the permissions the manifest declares and the page's accept types, it
 * either shows a camera/photos chooser or opens one source directly. It asks for the runtime
 * permission through PermissionUtils, then launches the camera or the system document picker. The
 * picked file, a cancel, or teardown is reported to the client through receivedFileValue before
 * the activity finishes. Each method first checks the static RuntimeDirector field; when it
 * reports a redirect for that method's index, the call goes to invocationDispatch and the method's
 * own body is skipped.
 */
package com.torvinor.support.basewebview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.torvinor.framework.utils.PermissionUtils;
import com.torvinor.support.base.BaseLifeCyleActivity;
import com.torvinor.support.base.utils.WindowUtils;
import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

public class WebViewFileChooserActivity extends BaseLifeCyleActivity {

    public static final int FILE_CHOOSER_RESULT_CODE = 100;
    /**
     * Request codes for the camera and document intents; onActivityResult acts only on these two.
     */
    public static final int CAMERA_ACTIVITY_REQUEST_CODE = 101;
    public static final int DOCUMENT_ACTIVITY_REQUEST_CODE = 102;

    /**
     * Request codes given to PermissionUtils with the storage/media request and the camera
     * request.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 200;
    public static final int CAMERA_REQUEST_CODE = 201;

    public static RuntimeDirector m__m;
    /**
     * Receives the outcome of the choice: the result intent with true, or null with false.
     */
    public WebViewChromeClient chromeClient;
    /**
     * Set by hasPermission from the permissions declared in the manifest, not from runtime grants.
     */
    public boolean hasCameraPermission = false;
    public boolean hasSDCardPermission = false;
    /**
     * Built by initParams. Each one opens its source when the permission is granted and cancels
     * the whole choice when it is refused.
     */
    public PermissionUtils.RequestPermissionParam requestCarmraPermissionParam;
    public PermissionUtils.RequestPermissionParam requestPhotosPermissionParam;
    /**
     * Kept so onSaveInstanceState can write it back into the bundle.
     */
    public ObjectWrapperForBinder binder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, new Object[]{savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        Window _window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(_window);
        //获取WebViewChromeClient
        Bundle bundle = getIntent().getExtras();
        // The intent extra is tried first. The saved-state bundle is only a fallback.
        IBinder temp = bundle.getBinder("chromeClient");
        if (temp instanceof ObjectWrapperForBinder) {
            binder = (ObjectWrapperForBinder) temp;
        }

        // If the extra is missing or has another type, the binder saved by onSaveInstanceState is
        // tried.
        if (binder == null && savedInstanceState != null) {
            IBinder temp2 = savedInstanceState.getBinder("chromeClient");
            if (temp2 instanceof ObjectWrapperForBinder) {
                binder = (ObjectWrapperForBinder) temp2;
            }
        }

        // With no client there is nowhere to deliver a result, so the activity closes. onDestroy
        // then skips its callback because chromeClient is still null.
        if (binder == null) {
            finish();
            return;
        }

        // getData is cast to WebViewChromeClient; any other payload throws ClassCastException
        // here.
        chromeClient = (WebViewChromeClient) binder.getData();

        FileChooserView fileChooserView = new FileChooserView(WebViewFileChooserActivity.this);
        fileChooserView.setFileChooserClickListener(new FileChooserView.FileChooserClickListener() {
            // The listener has its own director field, with indexes 0 to 2 for its three
            // callbacks.
            public static RuntimeDirector m__m;

            @Override
            public void onCameraClick() {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                onCameraSelected();
            }

            @Override
            public void onPhotosClick() {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                }
                onDocumentSelected();
            }

            @Override
            public void onCancelClick() {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(2)) {
                    director.invocationDispatch(2, this, EmptyArgs.EMPTY);
                    return;
                }
                cancelFileChosen();
            }
        });

        // Immersive flags are applied here and again each time the window regains focus.
        hideSystemUI();
        // From Android P on, the layout also extends into the display cutout area on the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            WindowManager.LayoutParams lp = _window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            _window.setAttributes(lp);
        }

        // hasPermission must run before the branch below. initParams must run before either flow
        // starts, because onCameraSelected and onDocumentSelected pass the params it builds.
        hasPermission();
        initParams();

        // Both sources available: the user picks, unless the accept types ask for video only,
        // which opens the document picker. Exactly one available: that one opens without the
        // chooser. Neither available: the chooser is still shown.
        if (hasSDCardPermission && hasCameraPermission) {
            if (directToDocumentDueToVideo()) {
                onDocumentSelected();
            } else {
                setContentView(fileChooserView);
            }
        } else {
            if (hasCameraPermission) {
                onCameraSelected();
            } else if (hasSDCardPermission) {
                onDocumentSelected();
            } else {
                setContentView(fileChooserView);
            }
        }
    }

    private boolean directToDocumentDueToVideo() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            return (boolean) m__m.invocationDispatch(17, this, EmptyArgs.EMPTY);
        }
        WebChromeClient.FileChooserParams params = chromeClient.getFileChooserParams();
        boolean success = false;
        if ((null == params) || (null == params.getAcceptTypes()) || (1 > params.getAcceptTypes().length) || (params.getAcceptTypes()[0].equals("")))
            return false;

        for (String type : params.getAcceptTypes()) {
            if (type.startsWith("image")) {
                success = false;
                break;
            } else if (type.startsWith("video")) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode, so a swipe shows them only
     * for a moment, while the layout stays fullscreen and stable.
     */
    private void hideSystemUI() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, EmptyArgs.EMPTY);
            return;
        }
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, new Object[]{hasFocus});
            return;
        }
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs such as the permission prompts, and reapplying the flags
        // here restores immersive mode.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Reads localized strings through Tools.getString and builds two permission requests: the
     * camera one, and the storage/media one, which also gets the version-dependent list from
     * compatWriteExternalStorage. Each request carries a rationale tip and a go-to-settings
     * dialog. compatWriteExternalStorage reads chromeClient, so this must run after onCreate has
     * set it.
     */
    private void initParams() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, EmptyArgs.EMPTY);
            return;
        }
        // The cancel and confirm labels are shared by both settings dialogs. The tip dialogs use a
        // separate confirm label.
        String cancelString = Tools.getString("file_upload_setting_cancel");
        String confirmString = Tools.getString("file_upload_setting_confirm");
        String confirmString2 = Tools.getString("tips_button_confirm");

        PermissionUtils.GotoSettingUIParam gotoSettingCameraUIParam =
                new PermissionUtils.GotoSettingUIParam(Tools.getString("file_upload_setting_camera_title"),
                        Tools.getString("file_upload_setting_camera_tip"),
                        cancelString,
                        confirmString);
        PermissionUtils.TipsUIParam requestCameraTipsUIParam =
                new PermissionUtils.TipsUIParam(Tools.getString("tips_request_camera_permission"),
                        confirmString2, true);
        requestCarmraPermissionParam =
                new PermissionUtils.RequestPermissionParam(CAMERA_REQUEST_CODE, Manifest.permission.CAMERA, new PermissionUtils.RequestPermissionResultCallback() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void onSuccess() {
                        RuntimeDirector director = m__m;
                        if ((director != null) && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            return;
                        }
                        toCameraApp();
                    }

                    @Override
                    public void onFailure() {
                        RuntimeDirector director = m__m;
                        if ((director != null) && director.isRedirect(1)) {
                            director.invocationDispatch(1, this, EmptyArgs.EMPTY);
                            return;
                        }
                        cancelFileChosen();
                    }
                }, requestCameraTipsUIParam, gotoSettingCameraUIParam);

        PermissionUtils.GotoSettingUIParam gotoSettingPhotosUIParam =
                new PermissionUtils.GotoSettingUIParam(Tools.getString("file_upload_setting_photos_title"),
                        Tools.getString("file_upload_setting_photos_tip"),
                        cancelString,
                        confirmString);
        PermissionUtils.TipsUIParam requestPhotosTipsUIParam =
                new PermissionUtils.TipsUIParam(Tools.getString("tips_request_photos_permission"),
                        confirmString2, true);


        // Registered under WRITE_EXTERNAL_STORAGE, but also given the list from
        // compatWriteExternalStorage. On API 33+ that list holds READ_MEDIA_* permissions instead.
        requestPhotosPermissionParam = new PermissionUtils.RequestPermissionParam(WRITE_EXTERNAL_STORAGE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.RequestPermissionResultCallback() {
            public static RuntimeDirector m__m;

            @Override
            public void onSuccess() {
                RuntimeDirector director = m__m;
                if ((director != null) && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                toDocument();
            }

            @Override
            public void onFailure() {
                RuntimeDirector director = m__m;
                if ((director != null) && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, EmptyArgs.EMPTY);
                    return;
                }
                cancelFileChosen();
            }
        }, requestPhotosTipsUIParam, gotoSettingPhotosUIParam, compatWriteExternalStorage());
    }

    /**
     * Checks the permissions the app's manifest requests, not whether they are granted. The camera
     * counts as available when CAMERA is declared. Storage counts only when every entry from
     * compatWriteExternalStorage is declared. Both flags are reset first. A null permission array
     * leaves both false. An exception keeps whatever was set before it and is only logged.
     */
    public void hasPermission() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, EmptyArgs.EMPTY);
            return;
        }

        try {
            hasCameraPermission = false;
            hasSDCardPermission = false;
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions == null) {
                return;
            }
            List<String> permissionList = Arrays.asList(packageInfo.requestedPermissions);
            if (permissionList.contains(Manifest.permission.CAMERA)) {
                hasCameraPermission = true;
            }

            // Assumed true, then cleared at the first required permission that is missing from the
            // manifest.
            hasSDCardPermission = true;
            List<String> writePermissions = compatWriteExternalStorage();
            if (!writePermissions.isEmpty()) {
                for(String curPermission : writePermissions) {
                    if (!permissionList.contains(curPermission)) {
                        hasSDCardPermission = false;
                        break;
                    }
                }

            }
        } catch (Exception exception) {
            LogUtils.w("hasPermission check error:" + exception.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, new Object[]{requestCode, permissions, grantResults});
            return;
        }
        // PermissionUtils resolves the requests it started, which leads to the onSuccess or
        // onFailure callbacks set up in initParams.
        PermissionUtils.Companion.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void onCameraSelected() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, EmptyArgs.EMPTY);
            return;
        }
        // The camera opens only from the permission request's success callback, never directly.
        PermissionUtils.Companion.requestPermission(this, requestCarmraPermissionParam);
    }

    private void onDocumentSelected() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, EmptyArgs.EMPTY);
            return;
        }
        // The document picker opens only from the permission request's success callback.
        PermissionUtils.Companion.requestPermission(this, requestPhotosPermissionParam);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, new Object[]{requestCode, resultCode, data});
            return;
        }
        LogUtils.d("File Chooser activity result: " + resultCode);
        // Every result goes to PermissionUtils first. Only the camera and document request codes
        // are handled below.
        PermissionUtils.Companion.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE || requestCode == DOCUMENT_ACTIVITY_REQUEST_CODE) {
            // On RESULT_OK the raw result intent goes to the client, which extracts the file. Any
            // other code reports no file.
            if (resultCode == RESULT_OK) {
                LogUtils.d("File chooser got a file. : " + data);
                chromeClient.receivedFileValue(data, true);
            } else { //`resultCode == RESULT_CANCELED` means user canceled taking photo.
                LogUtils.d("File chooser failed to get a file. Result code: " + resultCode);
                chromeClient.receivedFileValue(null, false);
            }
            // The activity finishes after either outcome of these two requests.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, EmptyArgs.EMPTY);
            return;
        }
        // Back counts as a cancel, so the page still receives a null result.
        cancelFileChosen();
    }

    @Override
    public void onBackInvoked() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, EmptyArgs.EMPTY);
            return;
        }
        // Handled the same way as onBackPressed.
        cancelFileChosen();
    }

    /**
     * The activity will be destroyed after file chosen.
     */
    @Override
    public void onDestroy() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, this, EmptyArgs.EMPTY);
            return;
        }
        // Each teardown with a client attached sends a null, unsuccessful result. This happens
        // even after a result was already delivered, so the page is never left waiting on a
        // chooser that has gone away.
        if (chromeClient != null) {
            chromeClient.receivedFileValue(null, false);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, new Object[]{outState});
            return;
        }
        super.onSaveInstanceState(outState);
        // Nothing is written when no binder was obtained.
        if (binder == null) {
            return;
        }
        outState.putBinder("chromeClient", binder);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, new Object[]{savedInstanceState});
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        // Only the binder reference is restored here, for a later save. chromeClient itself is set
        // only in onCreate.
        IBinder temp = savedInstanceState.getBinder("chromeClient");
        if (temp instanceof ObjectWrapperForBinder) {
            binder = (ObjectWrapperForBinder) temp;
        }
    }

    /**
     * Launches the system camera with an output URI. On Android Q exactly, the client's
     * createImageUri supplies it. On other versions, a file from createImageFile is wrapped as a
     * FileProvider URI on N and later, or a plain file URI before N. The URI is stored on the
     * client with setCameraPhotoUri before the camera starts.
     */
    private void toCameraApp() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, EmptyArgs.EMPTY);
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            LogUtils.w("couldn't find camera!");
            ToastUtils.show(MultiLangManager.INSTANCE.getString("combo_device_not_support_open_camera"));
            HashMap<String, String> reportParams = new HashMap<>();
            WebviewH5Log.INSTANCE.h5Report("webview_js_call_combo_show_file_choose_open_camera_failed",
                    WebviewType.WEBVIEW_TYPE_ACTIVITY.getWebviewType(),
                    reportParams,
                    WebviewType.WEBVIEW_TYPE_ACTIVITY);
            finish();
            return;
        }
        LogUtils.d("Found an activity for taking photo. Try to get image.");
        // Create the File where the photo should go
        File photoFile = null;

        // Continue only if the File was successfully created
        Uri imageUri = null;

        // The test is equality with Q, so Android 11 and later take the file path like older
        // versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            imageUri = chromeClient.createImageUri();
        } else {
            try {
                photoFile = chromeClient.createImageFile();
                LogUtils.d("photoFile: " + photoFile.getAbsolutePath());
            } catch (IOException ex) {
                LogUtils.e("Error while creating image file. Exception: ", ex);
                // Error occurred while creating the File
            }
        }

        if (photoFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".miHoYo.sdk.webview.fileprovider", photoFile);
            } else {
                imageUri = Uri.fromFile(photoFile);
            }
        }

        if (imageUri != null) {
            chromeClient.setCameraPhotoUri(imageUri);
            // Lets the camera app read the content URI it is given.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, CAMERA_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Opens the system document picker for openable items, with multi-select allowed. The MIME
     * types are narrowed through EXTRA_MIME_TYPES only when the page gives a non-empty first
     * accept type. Any exception, such as having no activity for the intent, shows a toast,
     * reports the message and stack trace, and finishes.
     */
    private void toDocument() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, EmptyArgs.EMPTY);
            return;
        }
        // Ensure that there's a pictures activity to handle the intent.
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The generic type lets EXTRA_MIME_TYPES do the filtering when it is present, and
            // accepts everything when it is not.
            intent.setType("*/*");
            WebChromeClient.FileChooserParams params = chromeClient.getFileChooserParams();
            if ((null != params) && (null != params.getAcceptTypes()) && (1 <= params.getAcceptTypes().length) && (!params.getAcceptTypes()[0].equals("")))
                intent.putExtra(Intent.EXTRA_MIME_TYPES, params.getAcceptTypes());
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, DOCUMENT_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            LogUtils.w("couldn't find album!");
            ToastUtils.show(MultiLangManager.INSTANCE.getString("combo_device_not_support_open_album"));
            HashMap<String, String> reportParams = new HashMap<>();
            reportParams.put("exception", e.getMessage());
            reportParams.put("exception_stack", Arrays.toString(e.getStackTrace()));
            WebviewH5Log.INSTANCE.h5Report("webview_js_call_combo_show_file_choose_open_album_failed",
                    WebviewType.WEBVIEW_TYPE_ACTIVITY.getWebviewType(),
                    reportParams,
                    WebviewType.WEBVIEW_TYPE_ACTIVITY);
            finish();
        }
    }
    private List<String> compatWriteExternalStorage() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(18)) {
            return (List<String>) m__m.invocationDispatch(18, this, EmptyArgs.EMPTY);
        }
        List<String> result = new ArrayList<>();
        // Both the device SDK and the target SDK must be 33 or higher for the granular media
        // permissions to be used.
        if ((Build.VERSION.SDK_INT >= 33) && (getApplicationInfo().targetSdkVersion >= 33) ) {
            WebChromeClient.FileChooserParams params = chromeClient.getFileChooserParams();
            if ((null != params) && (null != params.getAcceptTypes()) && (1 <= params.getAcceptTypes().length) && (!params.getAcceptTypes()[0].equals(""))) {
                for(String curType : params.getAcceptTypes()) {
                    if (curType.startsWith("image")) {
                        result.add(Manifest.permission.READ_MEDIA_IMAGES);
                    } else if (curType.startsWith("video")) {
                        result.add(Manifest.permission.READ_MEDIA_VIDEO);
                    } else if (curType.startsWith("audio")) {
                        result.add(Manifest.permission.READ_MEDIA_AUDIO);
                    }
                }
            }

            if (result.isEmpty()) {
                result.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return result;
    }

    /**
     * Reports no file and closes. The onDestroy that follows sends the same null result again.
     */
    private void cancelFileChosen() {
        RuntimeDirector m__m = WebViewFileChooserActivity.m__m;
        if ((m__m != null) && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, EmptyArgs.EMPTY);
            return;
        }
        if (chromeClient != null) {
            chromeClient.receivedFileValue(null, false);
        }
        finish();
    }

}
