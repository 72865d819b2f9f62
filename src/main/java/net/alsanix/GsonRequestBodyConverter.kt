/*
 * Serializes an outgoing value into a JSON request body using the app's shared Gson instance,
 * unless the static runtimeDirector redirects the call.
 */
package net.alsanix

import app.util4.AppUtils
import com.google.gson.reflect.TypeToken
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class GsonRequestBodyConverter<T>(@JvmField val typeToken: TypeToken<T>) : Converter<T, RequestBody> {
    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        if(runtimeDirector?.isRedirect("2d13c0ed",0)==true){
            val object_ : Any? =
                runtimeDirector?.invocationDispatch("2d13c0ed",0,this,value)
            return object_ as RequestBody
        }
        // toRequestBody encodes the JSON string using the charset declared in MEDIA_TYPE, which is
        // UTF-8.
        return AppUtils.getGson().toJson(value).toRequestBody(MEDIA_TYPE)
    }

    companion object {
        @JvmField
        var runtimeDirector:RuntimeDirector?=null
        /**
         * toMediaTypeOrNull returns null instead of throwing if the media type string cannot be
         * parsed.
         */
        @JvmField
        val MEDIA_TYPE =
            "application/json; charset=UTF-8".toMediaTypeOrNull()
    }
}
