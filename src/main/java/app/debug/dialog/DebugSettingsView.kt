/*
 * Debug page that shows three remote configuration sources side by side. For each one, the source
 * URL is appended to a tip label, and the loaded config object is serialized to JSON with Gson and
 * handed to a JSON tree viewer.
 */
package app.debug.dialog

import android.content.Context
import android.widget.TextView
import app.util4.AppUtils.getGson
import app.wolf.BaseWolfPage
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CgBox
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.wolf.ui.view.json.JsonRecyclerView

class DebugSettingsView @JvmOverloads constructor(context: Context) :
    BaseWolfPage(context) {

    /**
     * Values are read once at construction, so later config changes do not appear until the page
     * is built again.
     */
    init {
        findViewById<TextView>(R.id.tvBoxTip).append(Box.BOX_URL)
        findViewById<JsonRecyclerView>(R.id.mBoxConfigJson).setData(getGson().toJson(Box.configMap))
        findViewById<TextView>(R.id.tvCgBoxTip).append(CgBox.cgBoxUrl)
        findViewById<JsonRecyclerView>(R.id.mCgBoxConfigJson).setData(getGson().toJson(CgBox.configs))
        findViewById<TextView>(R.id.tvFunctionShieldTip).append(CloudConfig.functionShieldUrl)
        findViewById<JsonRecyclerView>(R.id.mFunctionShieldJson).setData(getGson().toJson(CloudConfig.shieldConfigs))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_debug_settings
    }
}
