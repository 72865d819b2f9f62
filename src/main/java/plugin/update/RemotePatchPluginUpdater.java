/*
 * Downloads a patch file from the remote path carried by a patch update, then hands the local copy
 * to a locally created patch updater to apply or roll back. update and rollback store their
 * arguments in fields and call downloadPatch. The anonymous download listener reads those fields
 * later, from its callbacks. A finished download is reported as a success and then passed on to
 * the local updater. Errors retry through the shared RetryCounter; once it refuses, a failure is
 * reported and forwarded to PluginUpdater.reportFailure.
 */
package plugin.update;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.obrevo.file_transfer.Progress;
import com.obrevo.file_transfer.download.FileDownload;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.PluginDownloadResult;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity._enum.PluginActionStateEnum;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.sytarix.gamesdk.update.PatchUpdateLifecycle;
import com.sytarix.gamesdk.update.UpdateContracts;
import com.sytarix.gamesdk.update.UpdaterFactory;

import protocol.PluginUpdateActionProtocol;
import protocol.ServiceLocator;

import download.FileDownloadListener;
import download.PatchUpdateListener;

import java.io.File;

import retry.RetryCounter;
import threading.ThreadUtils;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;

/**
 * 远程下载文件补丁升级/回滚处理
 */
public final class RemotePatchPluginUpdater extends PatchUpdateLifecycle {
  /**
   * The fields below are set by update or rollback and read later by the download callbacks, so a
   * callback sees the values of the most recent call.
   */
  private AgilePlugin agilePlugin;
  private Application application;
  /**
   * Created once per instance and reset by neither update nor rollback, so retry counts carry over
   * between calls on the same updater.
   */
  private RetryCounter retryCounter = new RetryCounter(1);
  /**
   * Download request key: "patch_" plus the patch path, so a path a/b.patch gives patch_a/b.patch.
   */
  private String updateKey;
  /**
   * One action object is reused for every report, and resetAllState runs before each report so
   * earlier state does not carry into the next.
   */
  private PluginUpdateAction updateAction;
  private WLPatchPluginUpdate patchUpdate;
  private PatchUpdateListener updateListener;
  private String patchPath;
  /**
   * Chooses whether the local updater's rollback or its update runs once the download finishes.
   */
  private boolean rollback;
  /**
   * Builds the report action from the PluginUpdateActionProtocol found in the ServiceLocator, or
   * falls back to a bare PluginUpdateAction when none is registered; either way the type is fixed
   * to patch update.
   */
  public RemotePatchPluginUpdater() {
    tag = PluginLogTag.buildTag("remotePatchUpdate");
    PluginUpdateActionProtocol pluginUpdateActionManage = ServiceLocator.get(PluginUpdateActionProtocol.class);
    if (pluginUpdateActionManage != null) {
      updateAction = pluginUpdateActionManage.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
    } else {
      Log.e(tag, "从GetPluginUpdateActionProtocol获取PluginUpdateAction失败，尝试new一个！");
      updateAction = new PluginUpdateAction();
    }
    updateAction.setType(PluginUpdateTypeEnum.PATCH_UPDATE.value);
  }

  /**
   * Starts a forward patch: it records the arguments with rollback false and begins the download,
   * and the rest finishes through the listener callbacks.
   */
  @Override
  public void update(Application application, AgilePlugin agilePlugin, WLPatchPluginUpdate pluginUpdate, PatchUpdateListener updateListener) {
    Logger.info(tag, "this plugin update by [RemotePatchPluginUpdater]");

    String updateKey = "patch_" + pluginUpdate.getPatchPath();
    String patchPath = pluginUpdate.getPatchPath();
    this.application = application;
    this.agilePlugin = agilePlugin;
    this.patchUpdate = pluginUpdate;
    this.updateListener = updateListener;
    this.updateKey = updateKey;
    this.patchPath = patchPath;
    this.rollback = false;
    downloadPatch();
  }

  /**
   * Same steps as update except that rollback is true, so the downloaded file goes to the local
   * updater's rollback.
   */
  @Override
  public void rollback(Application application, AgilePlugin agilePlugin, WLPatchPluginUpdate pluginUpdate, PatchUpdateListener updateListener) {
    Logger.info(tag, "this plugin rollback by [RemotePatchPluginUpdater]");
    String updateKey = "patch_" + pluginUpdate.getPatchPath();
    String patchPath = pluginUpdate.getPatchPath();
    this.application = application;
    this.agilePlugin = agilePlugin;
    this.patchUpdate = pluginUpdate;
    this.updateListener = updateListener;
    this.updateKey = updateKey;
    this.patchPath = patchPath;
    this.rollback = true;
    downloadPatch();
  }

  /**
   * Requests the file at patchPath under updateKey, registers the listener, then saves and starts
   * the request; each retry calls this method again and reads the current fields.
   */
  private void downloadPatch() {
    Logger.info(tag, "start downPatchPlugin," + retryCounter.retryCount);
    FileDownload.getInstance()
            .request(updateKey, patchPath)
            .register(new FileDownloadListener(updateKey) {
              // Moves the reporting and the local apply off the download callback through
              // ThreadUtils.runAsync.
              @Override
              public void handleFinish(File file, Progress progress) {
                super.handleFinish(file, progress);
                ThreadUtils.runAsync(new Runnable() {
                  @Override
                  public void run() {
                    PluginDownloadResult result = new PluginDownloadResult();
                    result.setPluginName(agilePlugin.getPluginName());
                    result.setMessage("补丁[" + patchPath + "]下载完成");
                    result.setUpdateBase(patchUpdate);
                    result.setRetryDownloadCount(retryCounter.retryCount);
                    // Clears the reused action before marking this download as a success.
                    updateAction.resetAllState();
                    updateAction.setUploadState(PluginActionStateEnum.SUCCESS.value);
                    updateAction.setMsg(DeviceUtils2.toJsonSafe(result));
                    ReportUtils.reportPluginUpdateAction(application, updateAction);

                    UpdaterFactory.Holder.getInstance();
                    // the local updater applies the downloaded patch
                    UpdateContracts.PatchUpdater updater = UpdaterFactory.createPatchUpdater(UpdateContracts.UpdateMode.LOCAL);
                    // Registers the new local updater in the ServiceLocator under the
                    // GameLifecycle key.
                    ServiceLocator.register(UpdateContracts.GameLifecycle.class, updater);

                    // The local updater receives a clone whose patch path is the downloaded file's
                    // absolute path in place of the remote one.
                    WLPatchPluginUpdate cloneUpdate = patchUpdate.cloneOne();
                    cloneUpdate.setPatchPath(file.getAbsolutePath());
                    if (rollback) {
                      updater.rollback(application, agilePlugin, cloneUpdate, updateListener);
                    } else {
                      updater.update(application, agilePlugin, cloneUpdate, updateListener);
                    }
                    // Deletes the cached download after the local updater call returns, and logs
                    // whether File.delete succeeded.
                    Log.v(tag, "update success,delete cache patchFile:" + file.delete());
                  }
                }, 101);
              }

              // While the counter allows, it is incremented before the retry starts, so the logged
              // count already includes the attempt about to run.
              @Override
              public void onError(Progress progress) {
                super.onError(progress);
                if (retryCounter.canRetry()) {
                  retryCounter.increase();

                  Runnable reTryTask = new Runnable() {
                    @Override
                    public void run() {
                      downloadPatch();
                    }
                  };

                  // With a network connection the retry runs at once on the current thread;
                  // without one it is posted to the main thread after 5000 ms.
                  if (DeviceUtils2.isNetworkConnected(application)) {
                    Log.i(tag, "will retry download,current retry download count = " + retryCounter.retryCount);
                    reTryTask.run();
                  } else {
                    Log.i(tag, "network is not connected,will retry download after 5000ms,current retry download count = " + retryCounter.retryCount);
                    ReportUtils.runOnMainThreadDelayed(reTryTask, 5 * 1000L);
                  }
                } else {
                  // No retries are left, so it reports a failed action whose message holds the
                  // exception's stack trace and passes that message and the listener to
                  // PluginUpdater.reportFailure.
                  Log.w(tag, "stop!already retry download count = " + retryCounter.retryCount);

                  PluginDownloadResult result = new PluginDownloadResult();
                  result.setPluginName(agilePlugin.getPluginName());
                  result.setMessage("补丁[" + patchPath + "]下载失败：\n" + DeviceUtils2.getStackTrace(progress.exception));
                  result.setUpdateBase(patchUpdate);
                  result.setRetryDownloadCount(retryCounter.retryCount);
                  updateAction.resetAllState();
                  updateAction.setUploadState(PluginActionStateEnum.FAIL.value);
                  updateAction.setMsg(DeviceUtils2.toJsonSafe(result));
                  ReportUtils.reportPluginUpdateAction(application, updateAction);


                  com.sytarix.gamesdk.update.PluginUpdater.reportFailure(patchUpdate, agilePlugin, 107, result.getMessage(), updateListener);
                }

              }

              // Forwards the generic finish callback to handleFinish, casting its Object argument
              // to File.
              @Override
              public void onFinish(Object file, Progress progress) {
                handleFinish((File) file, progress);
              }
            })
            .save()
            .start();

  }
}
