// Stand-in for the hot-fix engine's facade, as the crash guard calls it: acts on the patches Selronex manages.
package hotfix;

import selronex.core.Selronex;

public final class HotfixManager {
    private static final HotfixManager INSTANCE = new HotfixManager();

    public static HotfixManager instance() {
        return INSTANCE;
    }

    public void degradeInstalledPatch() {
        if (Selronex.instance().hasInit()) Selronex.instance().degradeInstalledPatch();
    }
}
