package com.landaren.gamecloud.playcenter.bean

/**
 * The game's request to open (ime_show) or close (ime_close) the text input: the input's name,
 * its Base64 placeholder and default text, the length limit (-1: none) and the keyboard type
 * (1 numeric, 2 visible password, else text).
 */
class ImeShowData {
    var name: String? = null
    var place_holder: String? = null
    var text: String? = null
    var max_text_length: Number = -1
    var type: Int = 0
}
