/*
 * Callback interface that yields a single string value on demand.
 */
package plugin.upgrade;

public interface StringProvider {
    public String getValue();
}
