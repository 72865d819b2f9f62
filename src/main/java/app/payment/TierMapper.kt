package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import pe.e0_2
import pe.z_2
import xe.o_2

class TierMapper : o_2<BaseEntity<TierEntity>, e0_2<out TierEntity>>{
    companion object {
        val instance = TierMapper()
    }

    /**
     * Only the data field goes on; the BaseEntity wrapper is dropped here.
     */
    override fun apply(t: BaseEntity<TierEntity>): e0_2<out TierEntity> {
        return z_2.l3(t.data)
    }
}
