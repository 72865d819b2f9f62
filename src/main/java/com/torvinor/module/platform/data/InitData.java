package com.torvinor.module.platform.data;

/** The switches the combo server's init answer sets for this game: user centre, agreement, QR login. */
public class InitData {
    private boolean enableUserCenter;
    private boolean protocol;
    private boolean qrEnabled;

    public boolean getEnableUserCenter() {
        return enableUserCenter;
    }

    public void setEnableUserCenter(boolean enableUserCenter) {
        this.enableUserCenter = enableUserCenter;
    }

    public boolean getProtocol() {
        return protocol;
    }

    public void setProtocol(boolean protocol) {
        this.protocol = protocol;
    }

    public boolean getQrEnabled() {
        return qrEnabled;
    }

    public void setQrEnabled(boolean qrEnabled) {
        this.qrEnabled = qrEnabled;
    }
}
