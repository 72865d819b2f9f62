package net.garrobex

import com.landaren.zennorio.commonlib.bean.QueueNewsListBean
import com.landaren.zennorio.commonlib.bean.QueueNewsReqBody
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import pe.z_2
import qk.a_2
import qk.k_2
import qk.o_2

/**
 * 排队滚动新闻内容接口
 */
interface QueueNewsApi {

    /**
     * Callers may omit the body; a default QueueNewsReqBody is then built for each call.
     */
    @k_2("urlname:API_CLOUD")
    @o_2("/gamer/api/getQueueNewsList")
    fun getQueueNewsList(@a_2 entity: QueueNewsReqBody = QueueNewsReqBody()): z_2<BaseEntity<QueueNewsListBean?>>

}
