/*
 * Nests a contract that fetches a GameTokenEntity for a uid and sToken and returns it through a
 * ResponseSource.
 */
package playcenter

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.gamecloud.playcenter.http.entity.GameTokenEntity
import reactive.ResponseSource

interface GameTokenApi {
    interface GameTokenQuery{
        fun fetchGameToken(uid:String, sToken:String):ResponseSource<BaseEntity<GameTokenEntity>>
    }
}
