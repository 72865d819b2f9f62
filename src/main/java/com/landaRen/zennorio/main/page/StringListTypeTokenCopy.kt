/*
 * Captures the same List<String> type as StringListTypeToken, as its own class.
 */
package com.landaren.zennorio.main.page

import com.google.gson.reflect.TypeToken

class StringListTypeTokenCopy : TypeToken<List<String>>()
