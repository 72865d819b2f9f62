package app.cloud

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.GameLoginBean
import zennorio.bridge.ServiceLocator
import io.reactivex.Observable

class GameLoginCall {

    /**
     * CloudApi is obtained from ServiceLocator on every call; this class keeps no instance of its
     * own.
     */
    fun getGameLogin(): Observable<BaseBean<GameLoginBean>> {
        return ServiceLocator.instance.create(CloudApi::class.java).gameLogin()
    }
}
