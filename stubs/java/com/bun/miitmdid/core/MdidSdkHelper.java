// Stand-in for the device id (OAID) SDK. This machine has no phone maker's id service, so
// InitSdk answers as that SDK does on an unsupported device: it calls back with isSupport false
// and an empty supplier, and returns the "device not supported" code.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private static String cert;

    public static boolean InitCert(Context context, String certificate) {
        cert = certificate;
        return certificate != null && !certificate.isEmpty();
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
