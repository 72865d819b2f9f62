/*
 * Gson TypeToken subclass that captures List<String> as a generic type.
 */
package com.landaren.zennorio.main.page

import com.google.gson.reflect.TypeToken

class  StringListTypeToken : TypeToken<List<String>>()
