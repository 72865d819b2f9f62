/*
 * Holds the context, patch host and observer list that Selronex.init reads; instances are put
 * together through the nested Builder.
 */
package selronex.core;

import android.content.Context;

import event.PatchObserver;

import java.util.ArrayList;

public class Config {

    public Context context;

    public PatchHost patchHost;

    public ArrayList<PatchObserver> observers;

    public Config() {
    }

    public static class Builder {

        public final Context context;

        public PatchHost patchHost;

        public ArrayList<PatchObserver> observers = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Config build() {
            Config config = new Config();
            config.context = context;
            config.patchHost = patchHost;
            config.observers = observers;
            // The host is added to the observer list on every build. The list is the builder's own
            // instance, so building twice adds the host twice, and building without a host adds a
            // null entry.
            config.observers.add(patchHost);
            return config;
        }

        public Builder setPatchHost(PatchHost patchHost) {
            this.patchHost = patchHost;
            return this;
        }

        public Builder addObserver(PatchObserver patchObserver) {
            this.observers.add(patchObserver);
            return this;
        }
    }

}
