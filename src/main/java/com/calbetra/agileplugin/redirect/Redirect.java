/*
 * Holds process-wide plugin state that init captures once from the plugin Application: its
 * Resources, plus a plugin-info map and a PackageInfo, both fetched by reflection. The other
 * methods read flags and values from that map, and invokeHostMethod calls into the bridge object
 * stored under agile_plugin_bridge. When dynamic proxying is on, init also builds a map from
 * dynamic process names to the plugin's declared process names, which reviseProcessName applies.
 * Before init, isPluginMode is false, the flag getters return false and getPluginName returns an
 * empty string.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.component.AgilePluginRuntime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Redirect {

    private static boolean sHasInit = false;
    private static boolean sInPluginMode = false;
    private static Application sApplication;
    private static PackageInfo sPackageInfo;
    private static android.content.res.Resources sResources;
    private static Map sPluginInfo;
    private static Map<String, String> sProcessMapping;

    /**
     * Runs once per process, and synchronized keeps two callers from initializing at the same
     * time. A failed reflective lookup is printed and leaves its field null, but plugin mode is
     * still switched on at the end.
     */
    synchronized public static void init(Application app) {
        if (sHasInit) {
            return;
        }
        sApplication = app;
        sResources = sApplication.getResources();
        try {
            // The application class must expose a public no-argument getPluginInfo, because
            // getMethod finds only public methods.
            sPluginInfo = (Map) app.getClass().getMethod("getPluginInfo").invoke(sApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sPackageInfo = (PackageInfo) app.getClass().getMethod("getPackageInfo").invoke(sApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Depends on both sPluginInfo and sPackageInfo, so it must follow both lookups above.
        if (isDynamicProxyEnable()) {
            parseProcessMapping();
        }

        sHasInit = true;
        sInPluginMode = true;
    }

    private static Object getAgilePluginBridge() {
        if (sPluginInfo == null) {
            return null;
        }
        return sPluginInfo.get("agile_plugin_bridge");
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Application getHostApplication() {
        return AgilePluginRuntime.getHostApplication(sApplication);
    }

    public static PackageInfo getPackageInfo() {
        return sPackageInfo;
    }

    public static Object getPluginInfo(String key) {
        return sPluginInfo.get(key);
    }

    public static String getPluginName() {
        if (sPluginInfo == null) {
            return "";
        }
        Object name = sPluginInfo.get("agile_plugin_name");
        if (name != null) {
            return (String) name;
        }
        return "";
    }

    public static android.content.res.Resources getResources() {
        return sResources;
    }

    /**
     * The bridge must declare invoke(String, Object[]), and setAccessible lets that method be
     * non-public. A missing bridge or a failed call gives null, and the failure is logged rather
     * than rethrown.
     */
    public static Object invokeHostMethod(String name, Object... args) {
        try {
            Object bridge = getAgilePluginBridge();
            if (bridge == null) {
                return null;
            }
            Method method = bridge.getClass().getDeclaredMethod("invoke", String.class, Object[].class);
            method.setAccessible(true);
            return method.invoke(bridge, name, args);
        } catch (Exception e) {
            Log.e("APlugin", "invoke host method: " + name + " fail. ", e);
        }
        return null;
    }

    /**
     * getMethod sees only public methods, including inherited ones. Any lookup or invocation
     * failure is logged and yields null.
     */
    public static Object invokeMethod(Object object, String name, Object[] args, java.lang.Class<?>[] types) {
        try {
            Method m = object.getClass().getMethod(name, types);
            return m.invoke(object, args);
        } catch (Exception e) {
            Log.e("APlugin", "invoke method: " + name + " fail, clazz is " + object.getClass(), e);
        }
        return null;
    }

    public static Object invokeMethod(Object object, String name) {
        try {
            Method m = object.getClass().getMethod(name);
            return m.invoke(object);
        } catch (Exception e) {
            Log.e("APlugin", "invoke method: " + name + " fail, clazz is " + object.getClass(), e);
        }
        return null;
    }


    public static Object invokeStaticMethod(java.lang.Class<?> clazz, String name, Object[] args, java.lang.Class<?>[] types) {
        try {
            // An empty args array ignores types and looks up the no-argument method.
            if (args.length == 0) {
                Method m = clazz.getMethod(name);
                return m.invoke(null);
            } else {
                Method m = clazz.getMethod(name, types);
                return m.invoke(null, args);
            }
        } catch (Exception e) {
            Log.e("APlugin", "invoke static method: " + name + " fail, clazz is " + clazz, e);
        }
        return null;
    }

    public static Object invokeStaticMethod(java.lang.Class<?> clazz, String name) {
        try {
            Method m = clazz.getMethod(name);
            return m.invoke(null);
        } catch (Exception e) {
            Log.e("APlugin", "invoke static method: " + name + " fail, clazz is " + clazz, e);
        }
        return null;
    }

    public static boolean isDynamicProxyEnable() {
        if (sPluginInfo == null) {
            return false;
        }
        Object enabled = sPluginInfo.get("dynamic_proxy_enable");
        // The stored value is unboxed as a Boolean, so the key must hold a Boolean or be absent.
        return enabled != null && (boolean) enabled;
    }

    public static boolean isPluginMode() {
        return sInPluginMode;
    }


    public static boolean isPluginOptStartUp() {
        if (sPluginInfo == null) {
            return false;
        }
        Object enabled = sPluginInfo.get("is_opt_startup");
        return enabled != null && (boolean) enabled;
    }

    public static boolean isThirdPlugin() {
        if (sPluginInfo == null) {
            return false;
        }
        Object enabled = sPluginInfo.get("is_third_plugin");
        return enabled != null && (boolean) enabled;
    }

    private static void parseProcessMapping() {
        Log.e("APlugin", "parse process mapping process..");
        sProcessMapping = new HashMap<>();

        try {
            // Collects distinct, non-empty process names that differ from their component's
            // package name, across activities, services, providers and receivers.
            List<String> pluginProcess = new ArrayList<>();

            if (sPackageInfo.activities != null) {
                for (ActivityInfo info: sPackageInfo.activities) {
                    if (!TextUtils.isEmpty(info.processName)
                        && !info.processName.equals(info.packageName)
                        && !pluginProcess.contains(info.processName)) {
                        pluginProcess.add(info.processName);
                    }
                }
            }

            if (sPackageInfo.services != null) {
                for (ServiceInfo info: sPackageInfo.services) {
                    if (!TextUtils.isEmpty(info.processName)
                        && !info.processName.equals(info.packageName)
                        && !pluginProcess.contains(info.processName)) {
                        pluginProcess.add(info.processName);
                    }
                }
            }

            if (sPackageInfo.providers != null) {
                for (ProviderInfo info: sPackageInfo.providers) {
                    if (!TextUtils.isEmpty(info.processName)
                        && !info.processName.equals(info.packageName)
                        && !pluginProcess.contains(info.processName)) {
                        pluginProcess.add(info.processName);
                    }
                }
            }

            if (sPackageInfo.receivers != null) {
                for (ActivityInfo info: sPackageInfo.receivers) {
                    if (!TextUtils.isEmpty(info.processName)
                        && !info.processName.equals(info.packageName)
                        && !pluginProcess.contains(info.processName)) {
                        pluginProcess.add(info.processName);
                    }
                }
            }

            // Sorting fixes the order in which processes are paired with dynamic_processes by
            // index.
            Collections.sort(pluginProcess);

            if (isThirdPlugin()) {
                // A third-party plugin puts its own package process first, which shifts every
                // other process one slot later.
                pluginProcess.add(0, sPackageInfo.packageName);
            }

            // fetch dynamic plugin process.
            Object[] dynamicProcess = (Object[]) sPluginInfo.get("dynamic_processes");
            if (dynamicProcess != null) {
                // Pairs entries by index and stops at the shorter list. For example, dynamic names
                // [d0, d1, d2] with plugin processes [a, b] map d0 to a and d1 to b, and leave d2
                // unmapped.
                for (int i = 0; i < dynamicProcess.length && i < pluginProcess.size(); i++) {
                    sProcessMapping.put((String) dynamicProcess[i], pluginProcess.get(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String reviseProcessName(String name) {
        // Names without a mapping are returned as given.
        if (sProcessMapping.containsKey(name)) {
            Log.e("APlugin", "revise process: " + name + ", to: " + sProcessMapping.get(name));
            name = sProcessMapping.get(name);
        }
        return name;
    }
}
