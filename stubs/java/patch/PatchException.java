// Stand-in for the patch SDK's failure (vendor patch SDK, not rebuilt): a patch could not be applied.
package patch;

public class PatchException extends RuntimeException {

    public PatchException(String message) {
        super(message);
    }

    public PatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
