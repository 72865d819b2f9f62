/*
 * A Retrofit converter factory that supplies Gson-based converters for both response bodies and
 * request bodies of any type. Each override first asks the shared static runtimeDirector whether
 * that method is redirected. If it is, the dispatched result is cast and returned. Otherwise a
 * converter is built from a TypeToken of the requested type.
 */
package net.alsanix

import com.google.gson.reflect.TypeToken
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class GsonConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *> {
        // The safe call plus ==true means that a null director, or a null answer, falls through to
        // the default converter.
        if(runtimeDirector?.isRedirect("19a4e768",0)==true){
            val object_ : Any? =
                runtimeDirector?.invocationDispatch("19a4e768",0,this,type,annotations,retrofit)
            return object_ as Converter<okhttp3.ResponseBody, *> 
        }
        return GsonResponseBodyConverter<Any>(TypeToken.get(type) as TypeToken<Any>)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, okhttp3.RequestBody> {
        if(runtimeDirector?.isRedirect("19a4e768",1)==true){
            val object_ : Any? =
                runtimeDirector?.invocationDispatch("19a4e768",1,this,type,parameterAnnotations,methodAnnotations,retrofit)
            return object_ as Converter<*, okhttp3.RequestBody> 
        }
        return GsonRequestBodyConverter<Any>(TypeToken.get(type) as TypeToken<Any>)
    }

    companion object {
        @JvmField
        var runtimeDirector:RuntimeDirector?=null
    }

}
