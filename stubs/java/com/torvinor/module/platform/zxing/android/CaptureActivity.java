// Stand-in for the QR scanner library's capture screen. Reading a code with the camera is a device's
// work and is not rebuilt: the screen shows the caller's title and notice, and the code it reads is the
// one handed to onCodeRead (a test's own call). It passes the code to the caller's ScanResult and
// closes when the caller takes it (onValid); after onInvalid it stays open for another code.
package com.torvinor.module.platform.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvinor.module.platform.zxing.bean.UINoticeWords;
import com.torvinor.module.platform.zxing.bean.ZxingConfig;
import com.torvinor.module.platform.zxing.common.Constant;

public class CaptureActivity extends Activity {

    private ZxingConfig config;
    private TextView notice;

    /** The handle the caller answers through for one code read. */
    public static class ScanFinish {
        private final CaptureActivity activity;

        ScanFinish(CaptureActivity activity) { this.activity = activity; }

        public void onValid() { activity.finish(); }

        public void onInvalid() {
            UINoticeWords words = activity.config.getNoticeWords();
            activity.notice.setText(words != null ? words.noticeScan : "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ZxingConfig) getIntent().getSerializableExtra(Constant.INTENT_ZXING_CONFIG);
        if (config == null) config = new ZxingConfig();
        UINoticeWords words = config.getNoticeWords();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(words != null ? words.title : "");
        notice = new TextView(this);
        notice.setText(words != null ? words.noticeScan : "");
        layout.addView(title);
        layout.addView(notice);
        setContentView(layout);
    }

    /** A code read: handed to the caller, which answers through a ScanFinish. */
    public void onCodeRead(String code) {
        ZxingConfig.ScanResult result = config.getScanResult();
        if (result != null) result.onScanResult(code, new ScanFinish(this));
    }
}
