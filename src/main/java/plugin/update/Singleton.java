/*
 * Eager singleton: its single instance is created in the nested Holder class.
 */
package plugin.update;

public final class Singleton {

  private Singleton() {
  }

  public static final class Holder {
    public static final Singleton INSTANCE = new Singleton();

    public static Singleton getInstance() {
      return INSTANCE;
    }
  }
}
