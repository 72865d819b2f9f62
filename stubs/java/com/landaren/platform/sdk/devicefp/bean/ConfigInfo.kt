// Stand-in for the outside device-fingerprint SDK's ext-list answer: the device properties to send.
package com.landaren.platform.sdk.devicefp.bean

class ConfigInfo {
    val propertiesList: ArrayList<String> = ArrayList()
}
