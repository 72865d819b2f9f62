/*
 * Declares a Retrofit POST endpoint with no parameters, tagged with the API_CLOUD urlname header,
 * that returns BlackListInfo inside BaseEntity.
 */
package blacklist

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.blacklist.BlackListInfo
import reactive.ResponseSource
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserForbiddenApi {

    @Headers("urlname:API_CLOUD")
    @POST("/gamer/api/getUserForbiddenInfo")
    fun getUserForbiddenInfo(): ResponseSource<BaseEntity<BlackListInfo>>
}
