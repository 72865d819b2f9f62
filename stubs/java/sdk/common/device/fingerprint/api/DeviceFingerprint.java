// Stand-in for the device fingerprint SDK's API (outside code): the device id it hands out.
package sdk.common.device.fingerprint.api;

import android.content.Context;

import device.info.FingerprintChangeListener;

public interface DeviceFingerprint {
    void init(Context context);

    /** "" until init has run. */
    String getFingerprint();

    void addListener(FingerprintChangeListener listener);
}
