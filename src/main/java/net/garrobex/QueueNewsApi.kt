package net.garrobex

import com.landaren.zennorio.commonlib.bean.QueueNewsListBean
import com.landaren.zennorio.commonlib.bean.QueueNewsReqBody
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 排队滚动新闻内容接口
 */
interface QueueNewsApi {

    /**
     * Callers may omit the body; a default QueueNewsReqBody is then built for each call.
     */
    @Headers("urlname:API_CLOUD")
    @POST("/gamer/api/getQueueNewsList")
    fun getQueueNewsList(@Body entity: QueueNewsReqBody = QueueNewsReqBody()): Observable<BaseEntity<QueueNewsListBean?>>

}
