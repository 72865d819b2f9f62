package app.gameplugin;

/**
 * Game and host life-cycle calls the game service hands on to each plugin manager. Each manager
 * overrides the calls it reacts to.
 */
public interface PluginLifecycle {

    default void onGameStart() {
    }

    default void onGameResume() {
    }

    default void onGamePause() {
    }

    default void onGameExit(boolean isForceFully) {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void clearTasksAndListeners(boolean isCallTaskAndListeners) {
    }
}
