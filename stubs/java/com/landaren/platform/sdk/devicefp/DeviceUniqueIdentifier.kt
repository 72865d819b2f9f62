// Stand-in for the device fingerprint SDK (outside code; the real one asks its server): the
// fingerprint is a SHA-256 of this device's Android id and build fingerprint, made at init.
package com.landaren.platform.sdk.devicefp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import device.info.FingerprintChangeListener
import sdk.common.device.fingerprint.api.DeviceFingerprint
import java.security.MessageDigest

open class DeviceUniqueIdentifier : DeviceFingerprint {
    private val listeners = mutableListOf<FingerprintChangeListener>()
    private var fingerprint = ""

    @SuppressLint("HardwareIds")
    override fun init(context: Context) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val digest = MessageDigest.getInstance("SHA-256").digest((androidId + "|" + Build.FINGERPRINT).toByteArray())
        val value = digest.joinToString("") { "%02x".format(it) }
        if (value != fingerprint) {
            fingerprint = value
            listeners.toList().forEach { it.onDeviceFingerprintChange(value) }
        }
    }

    override fun getFingerprint(): String = fingerprint

    override fun addListener(listener: FingerprintChangeListener) {
        listeners.add(listener)
    }
}
