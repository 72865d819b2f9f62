package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import pe.e0_2
import pe.z_2
import xe.o_2

class VerifyMapper : o_2<BaseEntity<PayVerifyEntity>, e0_2<out PayVerifyEntity>> {
    companion object {
        val instance: o_2<BaseEntity<PayVerifyEntity>, e0_2<out PayVerifyEntity>> =
            VerifyMapper()
    }

    /**
     * Only the data field goes on; the surrounding BaseEntity wrapper is dropped here.
     */
    override fun apply(t: BaseEntity<PayVerifyEntity>): e0_2<out PayVerifyEntity> {
        return z_2.l3(t.data)
    }
}
