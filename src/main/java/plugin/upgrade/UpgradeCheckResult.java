/*
 * Parses a small JSON object with result, version and note into a plain result holder.
 */
package plugin.upgrade;

import android.util.Log;

import org.json.JSONObject;

/**
 * 插件更新结果
 */
public class UpgradeCheckResult {

    /**
     * 更新结果
     */
    public int result;

    /**
     * 新版本号
     */
    public long version;


    /**
     * 公告信息
     */
    public String note;



    /**
     * Returns null for null or empty input, or for any parse error, which is logged. Missing keys
     * default to 0, 0 and the empty string. Example: {"version":5} gives result 0, version 5, note
     * "".
     */
    public static UpgradeCheckResult parse(String json) {
        if (json == null || "".equals(json)) {
            return null;
        }
        try {
            JSONObject resultObject = new JSONObject(json);
            UpgradeCheckResult result = new UpgradeCheckResult();
            result.result = resultObject.optInt("result", 0);
            result.version = resultObject.optLong("version", 0);
            result.note = resultObject.optString("note", "");
            return result;
        } catch (Exception e) {
            Log.e("APlugin", "get plugin update result error: ", e);
        }
        return null;
    }
}
