// Stand-in for the QR scanner library's texts (the camera scanner is a device's work, not rebuilt):
// the words the caller hands the scanner screen, in the order of its constructor.
package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

public class UINoticeWords implements Serializable {
    public final String title;
    public final String goSetting;
    public final String noticeScan;
    public final String cameraTitle;
    public final String noticePermission;
    public final String cancel;
    public final String requestCameraPermission;

    public UINoticeWords(String title, String goSetting, String noticeScan, String cameraTitle,
                         String noticePermission, String cancel, String requestCameraPermission) {
        this.title = title;
        this.goSetting = goSetting;
        this.noticeScan = noticeScan;
        this.cameraTitle = cameraTitle;
        this.noticePermission = noticePermission;
        this.cancel = cancel;
        this.requestCameraPermission = requestCameraPermission;
    }
}
