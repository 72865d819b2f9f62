package app.mapping;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import java.util.List;

/**
 * filters and receiver start null. Only owner and component are set on construction.
 */
public final class ComponentRecord {
    public ComponentOwner owner;
    public List<IntentFilter> filters;
    public ComponentInfo component;
    public BroadcastReceiver receiver;

    public ComponentRecord(ComponentOwner owner, ComponentInfo component){
        this.owner = owner;
        this.component = component;
    }
}
