/*
 * Anonymous subclass that keeps the List<String> generic type for Gson deserialization.
 */
package com.landaren.zennorio.main.page

import com.google.gson.reflect.TypeToken

class ListOfStringTypeToken : TypeToken<List<String>>(){}
