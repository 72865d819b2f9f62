/*
 * Callback interface receiving a single notification message as a string.
 */
package download;

public interface MessageCallback {
    void onMessage(String notifyMessage);
}
