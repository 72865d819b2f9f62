// Stand-in for the QR scanner library's constants (the camera scanner is a device's work, not rebuilt):
// the intent extra that carries the scanner's config.
package com.torvinor.module.platform.zxing.common;

public class Constant {
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
}
