// Stand-in for the device fingerprint SDK's oversea entry (outside code).
package com.landaren.platform.sdk.devicefp.os

import com.landaren.platform.sdk.devicefp.DeviceUniqueIdentifier

object DeviceUniqueIdentifierOS : DeviceUniqueIdentifier()
