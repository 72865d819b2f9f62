// Stand-in for the device fingerprint SDK's mainland entry (outside code).
package com.landaren.platform.sdk.devicefp.cn

import com.landaren.platform.sdk.devicefp.DeviceUniqueIdentifier

class DeviceUniqueIdentifierCN private constructor() : DeviceUniqueIdentifier() {
    companion object {
        val instance = DeviceUniqueIdentifierCN()
    }
}
