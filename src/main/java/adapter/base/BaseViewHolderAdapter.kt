/*
 * Empty abstract base, generic over a data type and a RecyclerView.ViewHolder type.
 */
package adapter.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolderAdapter<DATA, VH : RecyclerView.ViewHolder>(data: DATA?) {


}
