/*
 * Result callback: success carries a String, and failure carries an Int code and the exception.
 */
package com.landaren.combo.interf

interface INormalCallback {

    fun onSuccess(result: String)

    fun onFailed(code: Int, exception: Exception);

}
