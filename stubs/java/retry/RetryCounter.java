// Stand-in for the streaming SDK's retry counter (vendor plugin SDK, not rebuilt): allows a fixed
// number of retries.
package retry;

public final class RetryCounter {

    public final int maxRetry;

    public int retryCount;

    public RetryCounter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public boolean canRetry() {
        return retryCount < maxRetry;
    }

    public void increase() {
        retryCount++;
    }

    public void recordRetry() {
        increase();
    }
}
