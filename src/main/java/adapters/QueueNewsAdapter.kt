package adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.ItemConsumer

/**
 * List adapter whose rows are ItemConsumer views: createItem builds the view for a type, and each
 * bind hands the row its data and its index in the data list. Header views come before the data
 * rows and are not counted in that index.
 */
abstract class QueueNewsAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList = mutableListOf<T>()
    private val headerViews = mutableListOf<View>()

    /**
     * Builds a row for the type getItemType gave; the consumer must be a View.
     */
    abstract fun createItem(viewType: Int): ItemConsumer<*>

    open fun getItemType(item: T): Int = 0

    fun getDataList(): List<T> = dataList

    fun setDataList(list: List<T>) {
        dataList.clear()
        dataList.addAll(list)
    }

    fun addHeaderView(view: View) {
        if (!headerViews.contains(view)) {
            headerViews.add(view)
        }
    }

    fun removeHeaderView(view: View) {
        headerViews.remove(view)
    }

    override fun getItemCount(): Int = headerViews.size + dataList.size

    override fun getItemViewType(position: Int): Int {
        // Headers take negative types, so they never meet a row type.
        return if (position < headerViews.size) HEADER_TYPE_BASE - position
        else getItemType(dataList[position - headerViews.size])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType <= HEADER_TYPE_BASE) {
            headerViews[HEADER_TYPE_BASE - viewType].also { (it.parent as? ViewGroup)?.removeView(it) }
        } else {
            createItem(viewType) as View
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < headerViews.size) {
            return
        }
        val index = position - headerViews.size
        (holder.itemView as? ItemConsumer<T>)?.accept2(dataList[index], index)
    }

    companion object {
        private const val HEADER_TYPE_BASE = -1000
    }
}
