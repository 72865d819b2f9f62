// Stand-in for the QR scanner library's config (the camera scanner is a device's work, not rebuilt):
// what the caller sets before it opens the scanner screen, carried in the intent.
package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {

    /** Told each code read: the text and the handle that hears whether the caller took it (onValid) or not (onInvalid). */
    public interface ScanResult {
        void onScanResult(String result, Object scanFinish);
    }

    private boolean fullScreenScan = true;
    private ScanResult scanResult;
    private UINoticeWords noticeWords;

    public void setFullScreenScan(boolean fullScreenScan) { this.fullScreenScan = fullScreenScan; }
    public boolean isFullScreenScan() { return fullScreenScan; }
    public void setScanResult(ScanResult scanResult) { this.scanResult = scanResult; }
    public ScanResult getScanResult() { return scanResult; }
    public void setNoticeWords(UINoticeWords noticeWords) { this.noticeWords = noticeWords; }
    public UINoticeWords getNoticeWords() { return noticeWords; }
}
