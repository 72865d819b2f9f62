package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import pe.e0_2
import pe.z_2
import xe.o_2

class GoodsListMapper : o_2<BaseEntity<FirstPaymentEntity>, e0_2<out FirstPaymentEntity>> {
    companion object {
        val instance: o_2<BaseEntity<FirstPaymentEntity>, e0_2<out FirstPaymentEntity>> =
            GoodsListMapper()
    }

    /**
     * Only the data field goes on; the surrounding BaseEntity wrapper is dropped here.
     */
    override fun apply(t: BaseEntity<FirstPaymentEntity>): e0_2<out FirstPaymentEntity> {
        return z_2.l3(t.data)
    }
}
