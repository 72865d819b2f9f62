// Stand-in for the outside JSON viewer library that JsonRecyclerView shows its data with: one row
// (a JsonItemLayout holding a TextView) per line of the indented JSON text.
package jsonview

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonItemLayout(context: Context) : LinearLayout(context) {
    val textView = TextView(context)

    init {
        addView(textView)
    }
}

abstract class JsonAdapterBase : RecyclerView.Adapter<JsonAdapterBase.Holder>() {
    class Holder(val item: JsonItemLayout) : RecyclerView.ViewHolder(item)
}

class JsonAdapter(json: String) : JsonAdapterBase() {

    private val lines: List<String> = indent(json).lines()

    private fun indent(json: String): String {
        val text = json.trim()
        return try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> text
            }
        } catch (e: JSONException) {
            text
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(JsonItemLayout(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.item.textView.text = lines[position]
    }

    override fun getItemCount(): Int = lines.size
}
