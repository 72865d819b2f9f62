/*
 * Implements AppInfoProvider on one private SharedPreferences file named "wl_hotfix_sdk", opened
 * lazily from the first Context passed in. Reads return an empty string for missing keys, and
 * every write is committed synchronously.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

import protocol.AppInfoProvider;

public final class SharedPrefsStore implements AppInfoProvider {

    /**
     * Kept after the first initPreferences call; contexts passed later do not change which file is
     * used.
     */
    public SharedPreferences preferences;

    @Override
    public String getString(Context context, String key) {
        initPreferences(context);
        // A missing key yields "" rather than null, which the whitelist loader's isEmpty check
        // treats as absent.
        return this.preferences.getString(key, "");
    }

    @Override
    public void putAll(Context context, Map<String,Object> params) {
        // An empty map returns before the preferences file is even opened.
        if(params.isEmpty()){
            return;
        }
        this.initPreferences(context);
        SharedPreferences.Editor editor = this.preferences.edit();

        for(Map.Entry<String,Object> entry : params.entrySet()){
            if(entry != null){
                String key = entry.getKey();
                Object value = entry.getValue();
                // Entries with an empty key or null value are skipped individually, so the rest of
                // the map is still written.
                if(TextUtils.isEmpty(key) || value == null){
                    continue;
                }

                if (value instanceof String) {
                    editor.putString(key, String.valueOf(value));
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else {
                    // Types without their own setter, such as Long or Double, are saved as their
                    // toString text and read back as strings.
                    editor.putString(key, value.toString());
                }
            }
        }
        // commit writes on the calling thread and returns only once the write has finished.
        editor.commit();
    }

    /**
     * 写入本地数据
     * @param context context
     * @param key 写入key值，不可以为null
     * @param value 写入value值，不可以为null
     *
     */
    @Override
    public void putValue(Context context, String key, Object value) {
        if(TextUtils.isEmpty(key) || value == null){
            return;
        }
        this.initPreferences(context);
        SharedPreferences.Editor editor = this.preferences.edit();
        // Unlike putAll, every value is stored as a string, so an Integer 5 reads back from
        // getString as "5".
        if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public void initPreferences(Context context) {
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences("wl_hotfix_sdk", Context.MODE_PRIVATE);
        }
    }
}
