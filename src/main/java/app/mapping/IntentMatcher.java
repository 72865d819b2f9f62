/*
 * Reports whether an intent matches at least one filter in a list. It reads the intent's action,
 * resolved type, data, scheme and categories once, then tests the filters in list order.
 */
package app.mapping;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.List;
import java.util.Set;

public final class IntentMatcher {

    public static boolean matchesAnyFilter(Context context, Intent intent, List<IntentFilter> filters) {
        // A null or empty filter list counts as no match.
        if (filters != null && filters.size() > 0) {

            String action = intent.getAction();
            String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            String logTag = "ComponentList";

            for (IntentFilter filter : filters) {

                int match = filter.match(action, resolvedType, scheme, data, categories, logTag);

                // IntentFilter.match returns a negative code on a mismatch and a non-negative
                // match category otherwise.
                if (match >= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
