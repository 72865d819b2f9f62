/*
 * Registers the host's proxy components and decides which proxy process a plugin component is
 * mapped to. The register methods keep only manifest entries whose names carry the
 * dynamic-component prefix, plus transit services. They either store these in the MappingTable or
 * index them by process, and getTransitComponent and resolveProcessName read those indexes later.
 * The public fields packageName, defaultProcessName and processNames are read at call time, so
 * they must be filled before registering or resolving.
 */
package app.mapping;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import app.plugin.support.Logger;
import app.plugin.LogTagFactory;
import app.plugin.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ComponentRegistry {

    public static final String TAG = LogTagFactory.create("DynamicProxy");

    public MappingTable componentStore;
    /**
     * Holds one proxy provider per process name; a second provider in the same process replaces
     * the first. mapProviderUri in DynamicProxyHelper reads it.
     */
    public Map<String, ProviderInfo> providersByProcess;
    //<processname, ServiceInfo>
    public Map<String, ServiceInfo> transitServices;
    public String defaultProcessName;
    /**
     * Ordered pool of proxy process names. resolveProcessName picks an entry by position, so
     * reordering it changes where plugin components run.
     */
    public List<String> processNames;
    public String packageName;


    public ComponentRegistry() {
        this.processNames = new ArrayList<String>();
        this.transitServices = new HashMap<String, ServiceInfo>();
        this.providersByProcess = new HashMap<String, ProviderInfo>();
        this.componentStore = new MappingTable();
    }

    /**
     * Returns a component in packageName for the transit service of that process, or null if no
     * transit service was registered under that name.
     */
    public ComponentName getTransitComponent(String processName) {
        ServiceInfo serviceInfo = this.transitServices.get(processName);
        return serviceInfo != null ? new ComponentName(this.packageName, serviceInfo.name) : null;
    }

    /**
     * Both branches turn the component's process into its index within the plugin and wrap that
     * into processNames. They differ only for default-process components: with enabled false these
     * go straight to defaultProcessName; with enabled true their processName is first set to the
     * application's process name, or to the package name when that is null, and then mapped like
     * the rest.
     */
    public String resolveProcessName(ComponentRecord dynamicComponent) {
        ComponentInfo component = dynamicComponent.component;
        PluginPackage packageInfo = dynamicComponent.range;

        String mappingProcessName;
        if (!packageInfo.enabled) {
            if (ProcessUtils.isDefaultProcess(component)) {
                mappingProcessName = this.defaultProcessName;
            } else {
                // map the component's process onto one of the proxy processes
                int index = packageInfo.indexOfProcess(component.processName);
                // Wraps overflowing indexes: with three proxy processes, a plugin process at index
                // 4 maps to 4 % 3 = 1, so processNames.get(1) is used; indexes below the size are
                // used unchanged.
                if (index >= this.processNames.size()) {
                    index %= this.processNames.size();
                }
                mappingProcessName = this.processNames.get(index);
            }
        } else {
            if (ProcessUtils.isDefaultProcess(component)) {
                // This write stays on the record's ComponentInfo, so later reads of its
                // processName see the filled-in name.
                component.processName =
                        component.applicationInfo.processName == null
                                ? component.packageName
                                : component.applicationInfo.processName;
            }

            int index = packageInfo.indexOfProcess(component.processName);
            if (index >= this.processNames.size()) {
                index %= this.processNames.size();
            }
            mappingProcessName = this.processNames.get(index);
        }

        Logger.debug(TAG, "dynamic process mapping from " + component.processName + " to "
                + mappingProcessName + ", is third: " + packageInfo.enabled);
        return mappingProcessName;
    }

    /**
     * 注册activity组件
     */
    public void registerActivities(ActivityInfo[] activities) {
        // A null array is ignored, and only entries with the dynamic-component prefix are
        // registered. A null processName is filled from defaultProcessName as it stands at this
        // call.
        if (activities != null) {
            List<ActivityInfo> list = new ArrayList<ActivityInfo>();
            for (ActivityInfo aai : activities) {
                if (aai.name.startsWith("com.calbetra.agileplugin.dynamic.component")) {
                    list.add(aai);
                    if (aai.processName == null) {
                        aai.processName = this.defaultProcessName;
                    }
                }
            }
            this.componentStore.addActivities(list);
        }
    }

    /**
     * 注册provider组件
     */
    public void registerProviders(ProviderInfo[] providers) {
        if (providers != null) {
            for (ProviderInfo pi : providers) {
                if (pi.name.startsWith("com.calbetra.agileplugin.dynamic.component")) {
                    String processName = pi.processName;
                    // Unlike activities and services, an empty process name is also replaced by
                    // the default here, not only a null one.
                    if (TextUtils.isEmpty(processName)) {
                        processName = this.defaultProcessName;
                    }
                    this.providersByProcess.put(processName, pi);
                }
            }
        }
    }

    /**
     * 注册service组件
     */
    public void registerServices(ServiceInfo[] services) {
        if (services != null) {
            //区分代理组件与resolve控制组件
            List<ServiceInfo> list = new ArrayList<ServiceInfo>();
            for (ServiceInfo si : services) {
                if (si.name.startsWith("com.calbetra.agileplugin.dynamic.component")) {//代理组件
                    list.add(si);
                    if (si.processName == null) {
                        si.processName = this.defaultProcessName;
                    }
                } else if (si.name.startsWith("com.calbetra.agileplugin.dynamic.transit")) {
                    //找到内部组件所在进程
                    this.transitServices.put(si.processName, si);
                }
            }
            this.componentStore.addServices(list);
        }
    }

}
