package reddot.api

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.remind.RedDotRequest
import com.landaren.zennorio.interfaces.remind.RedDotResponse
import pe.z_2
import qk.Body
import qk.Headers
import qk.POST

interface RedDotApi {

    /**
     * Sends the request as the POST body to red_dot/list, always with this fixed urlname header.
     */
    @Headers("urlname:API_FEEDBACK_REMIND")
    @POST("red_dot/list")
    fun fetchRedDots(
        @Body request: RedDotRequest
    ): z_2<BaseEntity<RedDotResponse>>

}
