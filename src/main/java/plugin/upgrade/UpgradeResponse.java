package plugin.upgrade;

/**
 * Answer of an update check: success flag, error, and the upgrade offered (null when none).
 */
public class UpgradeResponse {

    public boolean success;

    public String error;

    public int code;

    public UpgradeInfo upgrade;

    public static class UpgradeInfo {

        public int upgradeType;

        public long version;

        public String versionName;

        public String downloadUrl;

        public String downloadMd5;

        public int size;

        public String releaseNote;

        public int timeStamp;

        public String extend;

        public boolean forceUpdate;
    }
}
