package app.gameplugin;

import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

/**
 * Manager of the log plugin. The host's plugin list holds no log plugin, so this manager only keeps
 * its switches (init, started, auto update) and logs the game's life cycle it is handed.
 */
public final class LogPluginManager implements PluginLifecycle {

    public static final String TAG = PluginLogTag.buildTag("LogPlugin");

    public static volatile boolean initialized = false;

    public static volatile boolean started = false;

    public static volatile boolean autoStart = true;

    public static final class InstanceHolder {
        public static final LogPluginManager INSTANCE = new LogPluginManager();
    }

    public static LogPluginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void init() {
        initialized = true;
        Logger.info(TAG, "init");
    }

    /**
     * Starts only after init.
     */
    public static void start() {
        if (!initialized) {
            Logger.warn(TAG, "start before init, ignored");
            return;
        }
        started = true;
        Logger.info(TAG, "start");
    }

    public static void setAutoStart(boolean enabled) {
        autoStart = enabled;
    }

    public static void reportUpdate() {
        Logger.info(TAG, "reportUpdate, autoStart=" + autoStart);
    }

    @Override
    public void onGameStart() {
        Logger.info(TAG, "onGameStart, started=" + started);
    }

    @Override
    public void onGameResume() {
        Logger.info(TAG, "onGameResume");
    }

    @Override
    public void onGamePause() {
        Logger.info(TAG, "onGamePause");
    }

    @Override
    public void onGameExit(boolean isForceFully) {
        Logger.info(TAG, "onGameExit, force=" + isForceFully);
    }
}
