package app.mapping;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import java.util.List;

/**
 * filters and receiver start null. Only range and component are set on construction.
 */
public final class ComponentRecord {
    public PluginPackage range;
    public List<IntentFilter> filters;
    public ComponentInfo component;
    public BroadcastReceiver receiver;

    public ComponentRecord(PluginPackage range, ComponentInfo component){
        this.range = range;
        this.component = component;
    }
}
