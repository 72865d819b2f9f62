/*
 * Holds one plugin's parsed package. For each component kind there is a map from class name to the
 * ComponentRecord built from PackageInfo; there is also a map from action to receivers, and a list
 * of process names. The constructor fills the maps and the process list. ManifestParser then looks
 * records up through getActivity, getService and getReceiver to attach filters and receiver
 * actions. findComponent resolves an intent either by explicit class name or by the first record
 * whose filters match.
 */
package app.mapping;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.plugin.support.Logger;
import app.plugin.LogTagFactory;

public class PluginPackage {

    public Application application;

    public String tag;

    public String pluginName;

    public String apkPath;

    public PackageInfo packageInfo;

    public Map<String, ComponentRecord> activities;

    public Map<String, ComponentRecord> services;

    public Map<String, ComponentRecord> providers;

    public Map<String, ComponentRecord> receivers;

    /**
     * Filled by addReceiverAction; each list keeps records in insertion order.
     */
    public Map<String, List<ComponentRecord>> receiversByAction;

    public boolean enabled;

    /**
     * Holds the default process first, then the other declared process names in sorted order;
     * indexOfProcess returns positions in this list.
     */
    public List<String> processNames;


    public PluginPackage(Application application, String pluginName, String apkPath, boolean enabled, PackageInfo packageInfo) {
        this.activities = new HashMap<String, ComponentRecord>();
        this.services = new HashMap<String, ComponentRecord>();
        this.providers = new HashMap<String, ComponentRecord>();
        this.receivers = new HashMap<String, ComponentRecord>();
        this.receiversByAction = new HashMap<String, List<ComponentRecord>>();
        this.processNames = new ArrayList<String>();

        this.application = application;
        this.pluginName = pluginName;
        this.apkPath = apkPath;
        this.enabled = enabled;
        this.packageInfo = packageInfo;

        tag = LogTagFactory.createTag(apkPath);

        // Each call also collects component process names into processNames.
        parseComponents(packageInfo.activities, activities);
        parseComponents(packageInfo.services, services);
        parseComponents(packageInfo.providers, providers);
        parseComponents(packageInfo.receivers, receivers);

        // Sorting runs before the default process is inserted, so that head insertion is not
        // undone.
        Collections.sort(processNames);

        String defaultProcess = packageInfo.applicationInfo.processName;

        // A null application process name falls back to the package name.
        if (defaultProcess == null) {
            defaultProcess = packageInfo.packageName;
        }

        // the default process always takes index 0
        processNames.remove(defaultProcess);
        // Removing first prevents a duplicate. For example, a default "p:main" with components in
        // "p:main" and "p:b" sorts to [p:b, p:main] and ends as [p:main, p:b].
        processNames.add(0, defaultProcess);
    }

    public final void parseComponents(ComponentInfo[] components, Map<String, ComponentRecord> componentRecords) {
        if (components != null) {
            for (ComponentInfo component : components) {
                ComponentRecord componentRecord = new ComponentRecord(this, component);
                // A later component with the same name replaces the earlier record.
                componentRecords.put(component.name, componentRecord);

                // Only collects non-empty process names that differ from the package name and are
                // not yet listed.
                if (!TextUtils.isEmpty(component.processName) && !component.processName.equals(component.packageName) && !processNames.contains(component.processName)) {
                    processNames.add(component.processName);
                }
            }
        }
    }

    /**
     * An unknown name also yields 0, so it cannot be told apart from the default process.
     */
    public final int indexOfProcess(String processName) {
        int index = 0;
        for (index = 0; index < processNames.size(); index++) {
            if (processNames.get(index).equals(processName)) {
                return index;
            }
        }
        return 0;
    }

    public final ComponentRecord findActivityComponent(Intent intent, Context context) {
        return findComponent(intent, context, this.activities);
    }

    public final ComponentRecord findServiceComponent(Intent intent, Context context) {
        return findComponent(intent, context, this.services);
    }

    public final ComponentRecord findComponent(Intent intent, Context context, Map<String, ComponentRecord> componentRecords) {
        ComponentName intentComponent = intent.getComponent();
        // With no component but a selector, the selector intent is used for both the explicit
        // lookup and the filter matching.
        if (intentComponent == null && intent.getSelector() != null) {
            intent = intent.getSelector();
            intentComponent = intent.getComponent();
        }

        if (intentComponent != null) {
            // An explicit target is accepted only if its package is the plugin's or the host
            // application's, and is then looked up by class name.
            if (intentComponent.getPackageName().equals(this.packageInfo.packageName) || intentComponent.getPackageName().equals(application.getPackageName())) {
                return componentRecords.get(intentComponent.getClassName());
            } else {
                return null;
            }
        } else {
            // HashMap iteration order is unspecified, so when several components match, which one
            // is returned is not defined.
            for (Map.Entry<String, ComponentRecord> componentEntry : componentRecords.entrySet()) {
                ComponentRecord componentRecord = componentEntry.getValue();
                if (IntentMatcher.matchesAnyFilter(context, intent, componentRecord.filters)) {
                    return componentRecord;
                }
            }
            return null;
        }
    }

    public final ComponentRecord getActivity(String name) {
        return this.activities.get(name);
    }

    public final ComponentRecord getService(String name) {
        return this.services.get(name);
    }

    public final ComponentRecord getReceiver(String name) {
        return this.receivers.get(name);
    }

    /**
     * Compares the authority attribute as one whole string, then maps that provider's class name
     * to its record.
     */
    public final ComponentRecord getProviderByAuthority(String authority) {
        if (packageInfo.providers == null) {
            return null;
        }
        for (ProviderInfo provider : packageInfo.providers) {
            if (provider.authority.equals(authority)) {
                return providers.get(provider.name);
            }
        }
        return null;
    }


    public final void addReceiverAction(String action, ComponentRecord component) {
        // An empty or null action is only logged; the record is still stored under that key.
        if (TextUtils.isEmpty(action)) {
            Logger.debug(this.tag, "put receiver action is null, receiver: " + component.component.name);
        }
        List<ComponentRecord> components = receiversByAction.get(action);
        if (components == null) {
            components = new ArrayList<ComponentRecord>(1);
            receiversByAction.put(action, components);
        }
        components.add(component);
    }


}
