/*
 * Contract for views that render a PayItemBean, implemented by PayItemView.
 */
package pay.selectdialog

import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean

interface PayItemBindable {
    fun setData(bean: PayItemBean)
}
