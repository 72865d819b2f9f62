/*
 * Maps each report field name to the single InfoCollector instance that fills it, as one shared
 * registry. DataCollector reads it twice. Its keys seed the parameter map with empty values, so
 * every field is present. Its values are either all enabled, or looked up one by one by the names
 * in a report allow-list, where a name missing here is skipped.
 */
package app.collect

import report2.InfoCollector
import useragent.AndroidIdPiece
import useragent.AndroidVersionPiece
import useragent.AppVersionPiece
import useragent.AudioVolumePiece
import useragent.DeviceIdPiece
import useragent.DeviceTypePiece
import useragent.ElectricityPiece
import useragent.GyroPiece
import useragent.LanguagePiece
import useragent.LibPiece
import useragent.LibVersionPiece
import useragent.MacPiece
import useragent.ManufacturerPiece
import useragent.ModelPiece
import useragent.NetworkTypePiece
import useragent.OsPiece
import useragent.OsVersionPiece
import useragent.PackageNamePiece
import useragent.ResolutionPiece
import useragent.ScreenBrightnessPiece
import useragent.TabletPiece
import useragent.UserAgentPiece
import java.util.HashMap

internal object CollectorHolder {
    /**
     * Built once, when the object is first touched, and the same collector instances are shared by
     * every DataCollector. Keys must match the field names used in allow-lists, such as
     * "deviceid", which DataCollector also checks by name.
     */
    val collectors: HashMap<String, InfoCollector> = HashMap<String, InfoCollector>().apply {
        put("manufacturer", ManufacturerPiece())
        put("os", OsPiece())
        put("android_version", AndroidVersionPiece())
        put("pkgname", PackageNamePiece())
        put("lib", LibPiece())
        put("lib_version", LibVersionPiece())
        put("osversion", OsVersionPiece())
        put("model", ModelPiece())
        put("devicetype", DeviceTypePiece())
        put("ua", UserAgentPiece())
        put("app_version", AppVersionPiece())
        put("androidid", AndroidIdPiece())
        put("istablet", TabletPiece())
        put("deviceid", DeviceIdPiece())
        put("resolution", ResolutionPiece())
        put("screen_brightness", ScreenBrightnessPiece())
        put("audio_volume", AudioVolumePiece())
        put("electricityData", ElectricityPiece())
        put("gyroData", GyroPiece())
        put("language", LanguagePiece())
        put("mac", MacPiece())
        put("network_type", NetworkTypePiece())
    }
}
