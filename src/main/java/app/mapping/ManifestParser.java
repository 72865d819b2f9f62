/*
 * Reads a plugin's compiled manifest with a pull parser and attaches intent filters to component
 * records that PluginPackage already holds. parseApplication finds the application element and
 * parseComponents walks everything inside it. For each activity, service or receiver whose name
 * matches a stored record, parseIntentFilters builds one IntentFilter per intent-filter through
 * parseIntentFilter, and receiver actions are also indexed. Every method notes the parser depth on
 * entry and reads until the end tag back at that depth, so each call must start on a start tag and
 * returns having consumed that element.
 */
package app.mapping;

import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.plugin.support.Logger;

public final class ManifestParser {

    /**
     * Expects the parser on the application start tag. Elements other than the three component
     * kinds are not skipped, so their children are visited too; an unmatched component's
     * intent-filter tags just fall through the switch.
     */
    public static void parseComponents(XmlResourceParser parser, PluginPackage pluginPackage)
            throws XmlPullParserException, IOException {
        ComponentRecord componentRecord;
        String componentName;
        int outerDepth = parser.getDepth();

        while (true) {
            int whichTag = parser.next();
            // An end tag at or above the starting depth closes the element this call began on. For
            // example, entered on application at depth 2, its children sit at depth 3, and the
            // closing application tag at depth 2 stops the loop.
            if (whichTag == XmlPullParser.END_DOCUMENT || (whichTag == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                break;
            }
            if (whichTag == XmlPullParser.TEXT || whichTag == XmlPullParser.END_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName != null) {
                switch (tagName) {
                    case "activity":
                        // The name is read from the Android resource namespace and matched by
                        // exact string against the map keyed by ComponentInfo.name. If no record
                        // matches, the component's filters are not read.
                        componentName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                        if (!TextUtils.isEmpty(componentName)) {
                            componentRecord = pluginPackage.getActivity(componentName);
                            if (componentRecord != null) {
                                // parseIntentFilters consumes the whole component element, so the
                                // loop resumes after it.
                                parseIntentFilters(componentRecord, parser);
                            }
                        }
                        break;
                    case "service":
                        componentName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                        if (!TextUtils.isEmpty(componentName)) {
                            componentRecord = pluginPackage.getService(componentName);
                            if (componentRecord != null) {
                                parseIntentFilters(componentRecord, parser);
                            }
                        }
                        break;
                    case "receiver":
                        componentName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                        if (!TextUtils.isEmpty(componentName)) {
                            componentRecord = pluginPackage.getReceiver(componentName);
                            if (componentRecord != null) {
                                parseIntentFilters(componentRecord, parser);
                                // Every action of every filter is indexed. An action repeated
                                // across this receiver's filters adds the record again, because
                                // addReceiverAction does not check for duplicates.
                                if (componentRecord.filters != null) {
                                    for (IntentFilter filter : componentRecord.filters) {
                                        for (int i = 0; i < filter.countActions(); i++) {
                                            pluginPackage.addReceiverAction(filter.getAction(i), componentRecord);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Consumes the current element and anything nested in it, up to its own end tag. For an empty
     * element such as an action tag, the first next() already returns that end tag.
     */
    public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int whichTag = parser.next();
            if (whichTag == XmlPullParser.END_DOCUMENT || (whichTag == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                return;
            }
        }
    }

    /**
     * Entered on a component's start tag. Each intent-filter start tag inside it, at any depth,
     * produces a filter, other tags are ignored, and the call returns on the component's end tag.
     */
    public static void parseIntentFilters(ComponentRecord componentRecord, XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int whichTag = parser.next();
            if (whichTag == XmlPullParser.END_DOCUMENT || (whichTag == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                return;
            }
            if (whichTag == XmlPullParser.TEXT || whichTag == XmlPullParser.END_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName != null && tagName.equals("intent-filter")) {

                // The list is created lazily, so a component without an intent-filter keeps a null
                // list, which IntentMatcher treats as matching nothing.
                if (componentRecord.filters == null) {
                    componentRecord.filters = new ArrayList<IntentFilter>();
                }

                IntentFilter intentFilter = new IntentFilter();
                // A one-element array used as an out-parameter that parseIntentFilter fills with
                // the reason when it returns false.
                String[] erroMsg = new String[1];

                try {
                    // Only a filter reported complete is kept. A rejected one is logged and
                    // dropped, and scanning goes on from where reading stopped, so its remaining
                    // children are passed over as non-filter tags.
                    if (parseIntentFilter(parser, intentFilter, erroMsg)) {
                        componentRecord.filters.add(intentFilter);
                    } else {
                        Log.e("ManifestParser", "parse intent filter err: " + erroMsg[0]);
                    }
                } catch (Exception e) {
                    // Any exception, parser errors included, is logged here rather than thrown,
                    // and that filter is dropped.
                    Log.e("ManifestParser", "parse intent filter exception: ", e);
                }
            }
        }
    }

    /**
     * Fills intentFilter from the children of the intent-filter the parser is on. It returns true
     * at that element's end tag. It returns false, with the element partly read and erroMsg[0]
     * set, for an action or category without a name or for a rejected MIME type.
     */
    public static boolean parseIntentFilter(XmlResourceParser parser, IntentFilter intentFilter, String[] erroMsg)
            throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int whichTag = parser.next();
            if (whichTag == XmlPullParser.END_DOCUMENT || (whichTag == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                return true;
            }
            if (whichTag == XmlPullParser.TEXT || whichTag == XmlPullParser.END_TAG) {
                continue;
            }

            String nodeName = parser.getName();

            if (nodeName.equals("action")) {
                String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");

                // A missing or empty name rejects the whole filter, not just this action.
                if (value == null || value.equals("")) {
                    erroMsg[0] = "No value supplied for <android:name>";
                    return false;
                }

                // Moves past this element and any nested content, so nothing inside an action is
                // read as a filter child.
                skipElement(parser);
                intentFilter.addAction(value);
            } else if (nodeName.equals("category")) {
                String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                if (value == null || value.equals("")) {
                    erroMsg[0] = "No value supplied for <android:name>";
                    return false;
                }
                skipElement(parser);
                intentFilter.addCategory(value);
            } else if (nodeName.equals("data")) {
                // Each data attribute is added independently to the filter's own list of types,
                // schemes, authorities or paths, so one data element may feed several lists.
                String str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "mimeType");
                if (str != null) {
                    try {
                        intentFilter.addDataType(str);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        erroMsg[0] = e.toString();
                        return false;
                    }
                }
                str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "scheme");
                if (str != null) {
                    intentFilter.addDataScheme(str);
                }

                // Scheme-specific parts are read only from API 19, where addDataSchemeSpecificPart
                // exists. The literal, prefix and glob forms map to the three PatternMatcher
                // types.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "ssp");
                    if (str != null) {
                        intentFilter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_LITERAL);
                    }
                    str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "sspPrefix");
                    if (str != null) {
                        intentFilter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_PREFIX);
                    }
                    str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "sspPattern");
                    if (str != null) {
                        intentFilter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
                    }
                }

                String host = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "host");
                String port = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "port");
                // An authority is added only when a host is given. A port without a host is
                // ignored, and a null port is passed through with the host.
                if (host != null) {
                    intentFilter.addDataAuthority(host, port);
                }

                str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "path");
                if (str != null) {
                    intentFilter.addDataPath(str, PatternMatcher.PATTERN_LITERAL);
                }
                str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "pathPrefix");
                if (str != null) {
                    intentFilter.addDataPath(str, PatternMatcher.PATTERN_PREFIX);
                }
                str = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "pathPattern");
                if (str != null) {
                    intentFilter.addDataPath(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
                }
                skipElement(parser);
            } else {
                // Unknown children are logged and skipped whole, and the filter still succeeds.
                Logger.warn("ManifestParser", "Unknown element under <intent-filter>: " + parser.getName() + " " + parser.getPositionDescription());
                skipElement(parser);
            }
        }
    }

    /**
     * Searches the current element for the first application start tag at any depth, since other
     * elements are not skipped, and hands it to parseComponents. Returns true once it has been
     * read, or false if the starting element or the document ends first.
     */
    public static boolean parseApplication(XmlResourceParser parser, PluginPackage pluginPackage)
            throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int nodeType = parser.next();
            if (nodeType == XmlPullParser.END_DOCUMENT || (nodeType == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                return false;
            }
            if (nodeType == XmlPullParser.TEXT || nodeType == XmlPullParser.END_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName != null && tagName.equals("application")) {
                parseComponents(parser, pluginPackage);
                return true;
            }
        }
    }
}
