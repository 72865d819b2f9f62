/*
 * Mutable holder of profile fields with no logic, each starting at zero, false or the placeholder
 * "-" until a caller assigns it.
 */
package app.notch

class ProfileState {
    var size: Long = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var count = 0
    var score: Double = 0.0
    var name: String = "-"
    var label: String = "-"
    var description: String = "-"
    var total = 0
    var flags = 0
    var mode = 0
    var enabled = false

    var ratio = 0F
    var level = 0
    var index = 0
    var offset = 0
    var timestamp = 0L
}
