package app.cloud

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.GameLoginBean
import network.RetrofitClient
import io.reactivex.Observable

class GameLoginCall {

    /**
     * CloudApi is obtained from RetrofitClient on every call; this class keeps no instance of its
     * own.
     */
    fun getGameLogin(): Observable<BaseBean<GameLoginBean>> {
        return RetrofitClient.create(CloudApi::class.java).login()
    }
}
