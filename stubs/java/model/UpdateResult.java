// Stand-in for the plugin engine's update record (the vendor's plugin loader is not rebuilt).
package model;

public class UpdateResult {

    public String pluginName;

    public int resultCode;

    public int status;

    public int errorCode;

    public Throwable exception;

    public boolean readyToInstall;

    public boolean pendingUpgrade;

    public String fromVersionCode;

    public String fromVersionName;

    public String toVersionCode;

    public String toVersionName;

    public String releaseNote;

    public String updateNote;

    public boolean forceUpdate;

    public int upgradeType;

    public UpdateResult(String pluginName) {
        this.pluginName = pluginName;
    }

    public UpdateResult(String pluginName, int resultCode) {
        this.pluginName = pluginName;
        this.resultCode = resultCode;
    }

    /** A failed update: result -1, with the engine's error code and its cause. */
    public UpdateResult(String pluginName, int errorCode, Throwable exception) {
        this.pluginName = pluginName;
        this.resultCode = -1;
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public UpdateResult(String pluginName, int resultCode, int upgradeType) {
        this.pluginName = pluginName;
        this.resultCode = resultCode;
        this.upgradeType = upgradeType;
    }

    @Override
    public String toString() {
        return "UpdateResult{pluginName='" + pluginName + "', resultCode=" + resultCode + ", status=" + status
                + ", errorCode=" + errorCode + ", readyToInstall=" + readyToInstall + '}';
    }
}
