/*
 * A lazily created singleton that picks a stub activity or service for a plugin component from the
 * registry's MappingTable and builds the intent that starts the stub. The search groups slots by
 * the component's process name from ComponentRegistry and, for activities, by its launch mode. A
 * key string of apk path, component name, process and mode is digested and searched within that
 * group's range. createProxyIntent carries the real intent and target as extras, and
 * resolveComponent asks the registry about a stub name.
 */
package app.mapping;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;

import app.plugin.support.Logger;
import model.PluginInfo;
import app.plugin.FileDigest;
import app.plugin.LogTagFactory;

public class ProxyManager {

    public static final String TAG = LogTagFactory.createTag("DynamicProxyManager");

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile ProxyManager instance = null;

    public ComponentRegistry registry = new ComponentRegistry();

    public static ProxyManager getInstance() {
        if (instance == null) {
            synchronized (ProxyManager.class) {
                if (instance == null) {
                    instance = new ProxyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for components that are neither activities nor services, and when no stub slot
     * is found.
     */
    public final Intent wrapIntent(ComponentRecord component, Intent intent, PluginInfo pluginInfo) {
        if (component.component instanceof ActivityInfo) {
            ActivityInfo stubActivityInfo = findActivityInfo(component);

            if (stubActivityInfo != null) {
                return createProxyIntent(stubActivityInfo, intent, component, pluginInfo);
            }

        } else if (component.component instanceof ServiceInfo) {
            ServiceInfo stubServiceInfo = findServiceInfo(component);

            if (stubServiceInfo != null) {
                return createProxyIntent(stubServiceInfo, intent, component, pluginInfo);
            }

        }

        return null;
    }

    // Builds an intent aimed at the stub component that carries the real plugin intent and target as extras.
    public static Intent createProxyIntent(ComponentInfo stubInfo, Intent pluginIntent,
                                           ComponentRecord component, PluginInfo pluginInfo) {
        Intent proxyIntent = new Intent();

        proxyIntent.setClassName(stubInfo.packageName, stubInfo.name);
        proxyIntent.putExtra("agile_real_intent", pluginIntent);
        proxyIntent.putExtra("agile_plugin_name", component.range.apkPath);
        proxyIntent.putExtra("agile_plugin_info", pluginInfo.toBundle());

        proxyIntent.putExtra("agile_component_name", component.component.name);
        proxyIntent.putExtra("agile_component_package", component.component.packageName);
        // setFlags replaces the new intent's flags with the plugin intent's, so its launch flags
        // apply to the stub start.
        proxyIntent.setFlags(pluginIntent.getFlags());

        return proxyIntent;
    }

    /**
     * The process name that selects the mapping range comes from the registry.
     */
    public final String getComponentKey(ComponentRecord component) {
        return registry.resolveProcessName(component);
    }

    public final ServiceInfo findServiceInfo(ComponentRecord component) {
        ServiceInfo serviceInfo = null;

        if (component != null) {
            MappingTable store = registry.componentStore;
            String processName = getComponentKey(component);
            // service slots follow the activity slots in the mapping table
            int baseSlot = store.activities.size();
            // Services are grouped by process alone, since they have no launch mode.
            MappingTable.Range rangeGroup = store.serviceRanges.get(processName);
            // For apkPath "/data/p.apk", name "com.x.S" and process "com.x", the key is
            // "/data/p.apk_com.x.S_com.x".
            String composited = component.range.apkPath + "_"
                    + component.component.name + "_" + processName;
            int slot = store.search(baseSlot, rangeGroup, FileDigest.md5OfBytes(composited.getBytes()));
            // A negative slot means no stub was found; a non-negative one indexes store.services.
            if (slot >= 0) {
                serviceInfo = store.services.get(slot);
            }
            Logger.debug(ComponentRegistry.TAG, "get service from dynamic mapping table for: "
                    + component.component.name + ", result: " + serviceInfo);
        }

        if (serviceInfo == null) {
            Logger.debug(TAG, "start service not find proxy service: " + component.component.name
                    + ", plugin: " + component.range.apkPath);
        }

        return serviceInfo;
    }

    public final ActivityInfo findActivityInfo(ComponentRecord component) {
        ActivityInfo activityInfo = null;

        if (component == null) {
            activityInfo = null;
        } else {
            MappingTable store = registry.componentStore;
            String processName = getComponentKey(component);
            // Launch mode is part of both the range key and the digested string, so each process
            // and mode pair has its own range. For example, process "com.x:p1" with launchMode 2
            // uses range "com.x:p1_2".
            int mode = ((ActivityInfo) component.component).launchMode;
            String processMode = processName + "_" + mode;
            // Activity slots are searched from 0, ahead of the service slots.
            int baseSlot = 0;
            MappingTable.Range rangeGroup = store.activityRanges.get(processMode);
            String composited = component.range.apkPath + "_"
                    + component.component.name + "_" + processName
                    + "_" + mode;
            int slot = store.search(baseSlot, rangeGroup, FileDigest.md5OfBytes(composited.getBytes()));
            if (slot >= 0) {
                activityInfo = store.activities.get(slot);
            }
            Logger.debug(ComponentRegistry.TAG, "get activity from dynamic mapping table for: "
                    + component.component.name + ", result: " + activityInfo);
        }

        if (activityInfo == null) {
            Logger.debug(TAG, "start activity can not find proxy activity: "
                    + component.component.name + ", plugin: " + component.range.apkPath);
        }

        return activityInfo;
    }

    /**
     * Delegates to the registry, which maps a stub name to a ComponentName.
     */
    public final ComponentName resolveComponent(String stubName) {
        return registry.getTransitComponent(stubName);
    }
}
