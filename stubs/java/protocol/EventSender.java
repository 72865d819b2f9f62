// Stand-in for the streaming SDK's event contract (vendor plugin SDK, not rebuilt): install and
// update events go to the host app; app.net.LocalEventBroadcaster implements it.
package protocol;

import android.content.Context;

public interface EventSender {

    void sendEvent(Context context, int type, int code, String msg);
}
