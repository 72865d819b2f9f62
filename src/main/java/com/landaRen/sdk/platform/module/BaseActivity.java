package com.landaRen.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;

/**
 * A screen of the account SDK, hosted by SdkActivity (see its "model" extra). The host forwards
 * its lifecycle here; back goes to the screen named by getBackModel, or closes the host.
 */
public class BaseActivity {
    public final SdkActivity sdkActivity;
    public final SdkActivity mSdkActivity;
    public final Intent intent;
    /** Extras the screen that opened this one asked to get back ("back_intent"). */
    public Intent backIntent;

    public BaseActivity(SdkActivity sdkActivity) {
        this(sdkActivity, null);
    }

    public BaseActivity(SdkActivity sdkActivity, Intent intent) {
        this.sdkActivity = sdkActivity;
        this.mSdkActivity = sdkActivity;
        this.intent = intent != null ? intent : sdkActivity.getIntent();
        this.backIntent = this.intent != null ? (Intent) this.intent.getParcelableExtra("back_intent") : null;
    }

    public SdkActivity getSdkActivity() {
        return sdkActivity;
    }

    /** The extra of this screen's intent under key (type names what the caller reads it as). */
    public Object getIntentExtras(Class<?> type, String key) {
        return intent != null && intent.getExtras() != null ? intent.getExtras().get(key) : null;
    }

    public String getString(String key) {
        return MDKTools.getString(key);
    }

    public void finish() {
        sdkActivity.finish();
    }

    /**
     * The class name of the screen back leads to (the "back_model" extra of the screen that opened
     * this one); null or empty closes the host.
     */
    public String getBackModel() {
        return intent != null ? intent.getStringExtra("back_model") : null;
    }

    /** Extras handed to the screen back leads to. */
    public Intent getBackData() {
        return backIntent;
    }

    /** True when this screen swallows the back key. */
    public boolean interceptBackPressed() {
        return false;
    }

    /** True for screens that the replaceable UI events drive. */
    public boolean comboUIEvent() {
        return false;
    }

    public void onBackPressed(boolean fromUser) {
        onBackPressed(true, true);
    }

    /**
     * Opens the back screen when there is one (superBack), then closes this host (finish).
     */
    public void onBackPressed(boolean superBack, boolean finish) {
        String back = getBackModel();
        if (superBack && !TextUtils.isEmpty(back)) {
            Intent backIntent = new Intent(sdkActivity, SdkActivity.class);
            Intent data = getBackData();
            if (data != null && data.getExtras() != null) {
                backIntent.putExtras(data.getExtras());
            }
            backIntent.putExtra("model", back);
            sdkActivity.startActivity(backIntent);
        }
        if (finish) {
            sdkActivity.finish();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }

    /** True when the screen has taken the touch itself. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
