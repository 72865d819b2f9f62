/*
 * Provides one shared Singleton through the nested Holder's static field, created when Holder is
 * first initialized.
 */
package localupdate;

public final class Singleton {
    public Singleton() {}

    public static final class Holder {
        public static final Singleton INSTANCE = new Singleton();

        public static Singleton getInstance() {
            return INSTANCE;
        }
    }
}
