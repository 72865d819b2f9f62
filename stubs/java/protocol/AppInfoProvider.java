// Stand-in for the streaming SDK's contract of the small key/value store it keeps its app facts in
// (vendor plugin SDK, not rebuilt); app.net.SharedPrefsStore implements it.
package protocol;

import android.content.Context;

import java.util.Map;

public interface AppInfoProvider {

    String getString(Context context, String key);

    void putAll(Context context, Map<String, Object> params);

    void putValue(Context context, String key, Object value);
}
