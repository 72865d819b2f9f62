// Stand-in for the hot-fix engine's observer of patch events.
package event;

import com.landaren.hotfix.runtime.event.SelronexEvent;

public interface PatchObserver {
    void onEvent(SelronexEvent event, String detail);
}
