// Stand-in for the hot-fix engine's event reporter: hands each event to the observers of the config.
package event;

import android.content.Context;

import com.landaren.hotfix.runtime.event.SelronexEvent;

import java.util.ArrayList;
import java.util.List;

import storage.StorageConfig;

public final class EventReporter {
    private static final List<PatchObserver> observers = new ArrayList<>();

    private EventReporter() {
    }

    public static synchronized void init(Context context, List<PatchObserver> list, StorageConfig config) {
        observers.clear();
        for (PatchObserver observer : list) {
            if (observer != null) observers.add(observer);
        }
    }

    public static void report(SelronexEvent event) {
        reportWithMessage(event, null);
    }

    public static synchronized void reportWithMessage(SelronexEvent event, String message) {
        for (PatchObserver observer : observers) {
            observer.onEvent(event, message);
        }
    }
}
