package app.queue;

/**
 * A {@link Queue} on which a fusion mode can be requested.
 *
 * @param <T> the value type
 */
public interface Fusion<T> extends Queue<T> {
    /**
     * Mode values for requestFusion, which takes one and returns the mode in effect.
     */
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;

    /**
     * Request a certain mode of fusion.
     *
     * @param mode the requested fusion mode.
     * @return the resulting mode
     */
    int requestFusion(int mode);
}
