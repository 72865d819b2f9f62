// Stand-in for the device id (OAID) SDK. The phone maker's id service is not rebuilt: once InitCert
// was given this app's cert (a PEM block naming "oaid:<package>", as the cert server issues it),
// InitSdk answers as a supporting device, with ids it derives from the device's ANDROID_ID (and the
// app package for the app's own ids), and returns the success code. With no or another cert it
// answers "not supported" and returns the cert error code; on a device without an ANDROID_ID it
// answers "not supported" and returns the "device not supported" code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 0;
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean certValid;

    public static boolean InitCert(Context context, String certificate) {
        certValid = false;
        if (certificate == null) return false;
        String body = certificate.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "").trim();
        try {
            certValid = new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8)
                    .equals("oaid:" + context.getPackageName());
        } catch (IllegalArgumentException e) {
            // not base64: not a cert
        }
        return certValid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean support = certValid && androidId != null && !androidId.isEmpty();
        String oaid = support ? id("oaid:" + androidId) : "";
        String vaid = support ? id("vaid:" + androidId + ":" + context.getPackageName()) : "";
        String aaid = support ? id("aaid:" + androidId + ":" + context.getPackageName()) : "";
        listener.OnSupport(support, new Ids(support, oaid, vaid, aaid));
        return !certValid ? INIT_ERROR_CERT_ERROR : support ? INIT_INFO_RESULT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
    }

    // Public, as the callers reach its getters by reflection.
    public static class Ids implements IdSupplier {
        private final boolean support;
        private final String oaid, vaid, aaid;

        Ids(boolean support, String oaid, String vaid, String aaid) {
            this.support = support;
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }

        @Override
        public boolean isSupported() {
            return support;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return vaid;
        }

        @Override
        public String getAAID() {
            return aaid;
        }
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
