// Stand-in for the outside watermark SDK's token kinds, with the value sent as the token type header.
package com.landaren.sdk.weltelor.constant

enum class WelteLorTokenType(val typeValue: Int) { GAME_TOKEN(1) }
