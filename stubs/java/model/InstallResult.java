// Stand-in for the plugin engine's install record (the vendor's plugin loader is not rebuilt): the
// stage an install reached, its error and its timing.
package model;

import com.calbetra.agileplugin.install.InstallStep;

public class InstallResult {

    public String pluginName;

    public InstallStep step = InstallStep.INSTALL_NOP;

    public int errorCode;

    public Throwable exception;

    public int failCount;

    public int repeatCount;

    public long installTime;

    private final long startTime = System.currentTimeMillis();

    private long initTime;

    private final StringBuilder timeInfo = new StringBuilder();

    public InstallResult(String pluginName) {
        this.pluginName = pluginName;
    }

    public synchronized void setStep(InstallStep step) {
        this.step = step;
        long now = System.currentTimeMillis();
        installTime = now - startTime;
        if (step == InstallStep.INSTALL_COMPLETE) {
            initTime = installTime;
        }
        if (timeInfo.length() > 0) timeInfo.append(',');
        timeInfo.append(step.name()).append(':').append(installTime);
    }

    public synchronized void setError(int errorCode, Throwable exception) {
        this.errorCode = errorCode;
        this.exception = exception;
        failCount++;
    }

    public long getInitTime() {
        return initTime;
    }

    public synchronized String getTimeInfo() {
        return timeInfo.toString();
    }

    @Override
    public String toString() {
        return "InstallResult{pluginName='" + pluginName + "', step=" + step + ", errorCode=" + errorCode
                + ", exception=" + exception + ", failCount=" + failCount + ", installTime=" + installTime + '}';
    }
}
