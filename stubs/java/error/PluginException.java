// Stand-in for the plugin engine's install error (the vendor's plugin loader is not rebuilt): a
// numeric id for the failed stage and the cause.
package error;

public class PluginException extends Exception {

    public final int exceptionId;

    public PluginException(int exceptionId, Throwable cause) {
        super("plugin error " + exceptionId, cause);
        this.exceptionId = exceptionId;
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionId = -1;
    }

    public PluginException(String message) {
        super(message);
        this.exceptionId = -1;
    }
}
