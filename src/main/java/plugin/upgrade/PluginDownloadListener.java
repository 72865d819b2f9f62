/*
 * Turns the outcome of a plugin package download into UpgradeListener callbacks. The listener is
 * called only when it is not null. A finished file is first checked for existence and MD5. A clone
 * of the plugin is then moved to the new version and prepared. Success is reported only when
 * prepare returns 2 and the new version is then saved. Each failure maps to a numeric code: 103
 * for a missing file or checksum mismatch, 104 when the version switch is refused, 105 when the
 * version save fails, 107 for an unexpected exception, 108 for a download error, and otherwise the
 * prepare result itself.
 */
package plugin.upgrade;

import android.content.Context;

import app.plugin.FileDigest;

import com.calbetra.agileplugin.AgilePlugin;

import java.io.File;

import app.plugin.support.Logger;
import net.FileDownloader;
import model.UpdateResult;
import path.PluginVersionStore;

public final   class PluginDownloadListener implements FileDownloader.DownloadListener2 {

    /**
     * Captured at construction so the download callbacks can build their results without further
     * arguments.
     */
    public final String TAG;
    public final UpgradeListener listener;
    public final AgilePlugin plugin;
    public final UpgradeResponse.UpgradeInfo upgradeInfo;
    public final Context context;
    public final String strVersion;

    public PluginDownloadListener(String TAG,
                           UpgradeListener listener,
                           AgilePlugin plugin,
                           UpgradeResponse.UpgradeInfo upgradeInfo, String strVersion, Context context) {
        this.TAG = TAG;
        this.listener = listener;
        this.plugin = plugin;
        this.upgradeInfo = upgradeInfo;
        this.strVersion = strVersion;
        this.context = context;
    }

    @Override
    public void onDownloadFinished(File file) {
        try {
            Logger.debug(TAG, "downloadPluginFile finish: ");
            // A null or absent file counts as a failed download (code 103), reported with the URL
            // it was fetched from.
            if (file == null || !file.exists()) {
                if (listener != null) {
                    listener.onFailure(
                            new UpdateResult(
                                    plugin.getPluginName(),
                                    103,
                                    new RuntimeException("download file: " + upgradeInfo.downloadUrl + " fail.")
                            )
                    );
                }
                return;
            }
            // The digest must equal the server's downloadMd5 exactly; PluginUpdater's default
            // parser lowercases that value, so the comparison is case-sensitive against a
            // lowercase string.
            String md5 = FileDigest.md5OfFile(file);
            if (!md5.equals(upgradeInfo.downloadMd5)) {
                // 删除下载的文件
                file.delete();
                if (listener != null) {
                    listener.onFailure(new UpdateResult(plugin.getPluginName(), 103, new RuntimeException("check md5 fail.")));
                }
                return;
            }

            // 在克隆的插件对象上升级，原对象保留当前版本信息
            AgilePlugin updatePlugin = plugin.cloneOne();
            // Default message, replaced when the version save fails or prepare returns -203.
            String prepareError = "prepare plugin fail.";
            if (updatePlugin.upgradeVersion(strVersion)) {
                // Any prepare result other than 2 is passed to the listener as the failure code.
                int ret = updatePlugin.prepare();
                // prepare 返回 2 时继续保存新版本
                if (ret == 2) {
                    if (!PluginVersionStore.setUpgradeVersion(context, updatePlugin.getPluginName(), strVersion)) {
                        prepareError = "set new plugin version fail.";
                        // Example: prepare returns 2 but the save fails, so ret becomes 105, skips
                        // the -203 check and is reported with the save-failure message.
                        ret = 105;
                    } else {
                        Logger.debug(TAG, "plugin update success, target version is " + strVersion);
                        if (listener != null) {
                            // Code 1 marks an applied upgrade; the from fields come from the
                            // untouched original and the to fields from the upgraded clone.
                            UpdateResult result = new UpdateResult(plugin.getPluginName(), 1, upgradeInfo.upgradeType);
                            result.fromVersionCode = plugin.getVersionCode();
                            result.fromVersionName = plugin.getVersionName();
                            result.toVersionCode = updatePlugin.getVersionCode();
                            result.toVersionName = updatePlugin.getVersionName();
                            result.releaseNote = upgradeInfo.releaseNote;
                            result.forceUpdate = upgradeInfo.forceUpdate;
                            listener.onSuccess(result);
                        }
                        return;
                    }
                }
                if (ret == -203) {
                    prepareError = "the plugin apk invalid or the plugin update version code is not same to the package info.";
                }
                if (listener != null) {
                    listener.onFailure(new UpdateResult(plugin.getPluginName(), ret, new RuntimeException(prepareError)));
                    return;
                }
            } else {
                // upgradeVersion refusing the new version string is reported as 104.
                if (listener != null) {
                    listener.onFailure(new UpdateResult(plugin.getPluginName(), 104, new RuntimeException("upgrade new plugin version fail, is null?")));
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception raised inside the try, including one thrown by the listener's
            // onSuccess above, ends here as code 107.
            if (listener != null) {
                listener.onFailure(new UpdateResult(plugin.getPluginName(), 107, e));
            }
            return;
        }

    }

    @Override
    public void onDownloadError(Exception e) {
        // Errors raised by the downloader itself pass through unchanged with code 108.
        if (listener != null) {
            listener.onFailure(
                    new UpdateResult(plugin.getPluginName(), 108, e
                    )
            );
        }
    }
}
