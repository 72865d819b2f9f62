/*
 * Defines cloud event names as compile-time string constants, so the code that sends an event and
 * the code that listens for it use one shared spelling.
 */
package app.keys

object CloudEventKeys {

    const val cloudSetData = "cloud_set_data"

    const val cloudGetData = "cloud_get_data"

    const val cloudSetSensorLevel = "cloud_set_sensor_level"

    const val onGetInvokeResponse = "on_get_invoke_response"

    const val onNotificationCallback = "on_notification_callback"

    const val onInitResponse = "on_init_response"

    const val onGetEditMsg = "on_get_edit_msg"

    const val petTest = "pet_test"

    // 透传数据
    const val cloudTransmitData = "cloud_transmit_data"

    // 获取剪切板内容
    const val cloudGetClipboardData = "cloud_get_clipboard_data"
}
