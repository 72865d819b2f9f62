// Stand-in for the plugin engine's host runtime (the vendor's plugin loader is not rebuilt): keeps
// the host application the engine was started with.
package com.calbetra.agileplugin;

import android.app.Application;

public final class AgileHostRuntime {

    private static volatile Application hostApplication;

    private AgileHostRuntime() {
    }

    public static void init(Application application) {
        hostApplication = application;
    }

    public static Application getHostApplication() {
        return hostApplication;
    }
}
