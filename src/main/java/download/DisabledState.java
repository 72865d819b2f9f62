/*
 * Whole-update fallback whose runFallback does nothing and always returns false.
 */
package download;

public final class DisabledState implements WholeUpdateFallback {
    @Override

    public final boolean runFallback() {
        return false;
    }
}
