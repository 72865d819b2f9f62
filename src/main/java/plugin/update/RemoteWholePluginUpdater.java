/*
 * Downloads a whole plugin file from the remote path in a plugin update and passes the local file
 * to a locally created whole-package updater to install or roll back. update and rollback save
 * their arguments in fields and start downloadPlugin. The listener callbacks read those fields
 * when they fire. On success it reports the download and delegates to the local updater with a
 * clone pointing at the file. On error it retries through RetryCounter, and when no retries remain
 * it reports failure and calls PluginUpdater.reportFailure.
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
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.entity._enum.PluginActionStateEnum;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.sytarix.gamesdk.update.UpdateContracts;
import com.sytarix.gamesdk.update.UpdaterFactory;
import com.sytarix.gamesdk.update.WholeUpdateLifecycle;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;

import protocol.PluginUpdateActionProtocol;
import protocol.ServiceLocator;

import download.FileDownloadListener;

import java.io.File;

import retry.RetryCounter;
import threading.ThreadUtils;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;

/**
 * 远程下载文件整包升级/回滚处理
 */
public final class RemoteWholePluginUpdater extends WholeUpdateLifecycle {
  /**
   * These fields are written by update or rollback and read by the download callbacks later, so
   * they reflect the latest call when a callback runs.
   */
  private AgilePlugin agilePlugin;
  private Application application;
  /**
   * Built once per instance and never reset by update or rollback, so attempts counted in an
   * earlier call still count in later ones.
   */
  private RetryCounter retryCounter = new RetryCounter(1);
  /**
   * Request key made of "whole_" and the plugin path, so a path x/p.apk becomes whole_x/p.apk.
   */
  private String updateKey;
  /**
   * A single action object is reused for the success and failure reports and is cleared with
   * resetAllState before each one.
   */
  private PluginUpdateAction updateAction;
  private WLPluginUpdate pluginUpdate;
  private WLPluginUpdateListener updateListener;
  private String pluginPath;
  /**
   * Selects rollback or update on the local updater after the file arrives.
   */
  private boolean rollback;

  /**
   * Takes the report action from the registered PluginUpdateActionProtocol if the ServiceLocator
   * has one, otherwise logs an error and creates a plain PluginUpdateAction; its type is set to
   * whole update in both cases.
   */
  public RemoteWholePluginUpdater() {
    tag = PluginLogTag.buildTag("remoteWholeUpdate");
    PluginUpdateActionProtocol pluginUpdateActionManage = ServiceLocator.get(PluginUpdateActionProtocol.class);
    if (pluginUpdateActionManage != null) {
      updateAction = pluginUpdateActionManage.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
    } else {
      Log.e(tag, "从GetPluginUpdateActionProtocol获取PluginUpdateAction失败，尝试new一个！");
      updateAction = new PluginUpdateAction();
    }
    updateAction.setType(PluginUpdateTypeEnum.WHOLE_UPDATE.value);
  }

  /**
   * Begins a forward install: it stores the arguments with rollback false and starts the download,
   * and completion happens in the callbacks.
   */
  @Override
  public void update(Application application, AgilePlugin agilePlugin, WLPluginUpdate pluginUpdate, WLPluginUpdateListener updateListener) {
    Logger.info(tag, "this plugin update by [RemoteFilePluginUpdater]");
    String updateKey = "whole_" + pluginUpdate.getPluginPath();
    String pluginPath = pluginUpdate.getPluginPath();
    this.application = application;
    this.agilePlugin = agilePlugin;
    this.pluginUpdate = pluginUpdate;
    this.updateListener = updateListener;
    this.updateKey = updateKey;
    this.pluginPath = pluginPath;
    this.rollback = false;
    downloadPlugin();
  }

  /**
   * Identical to update except that rollback is true, so the local updater's rollback gets the
   * downloaded file.
   */
  @Override
  public void rollback(Application application, AgilePlugin agilePlugin, WLPluginUpdate pluginUpdate, WLPluginUpdateListener updateListener) {
    Logger.info(tag, "this plugin rollback by [RemoteFilePluginUpdater]");
    String updateKey = "whole_" + pluginUpdate.getPluginPath();
    String pluginPath = pluginUpdate.getPluginPath();
    this.application = application;
    this.agilePlugin = agilePlugin;
    this.pluginUpdate = pluginUpdate;
    this.updateListener = updateListener;
    this.updateKey = updateKey;
    this.pluginPath = pluginPath;
    this.rollback = true;
    downloadPlugin();
  }

  /**
   * Issues the download of pluginPath under updateKey with the listener attached, then saves and
   * starts it; retries re-enter here and use the current field values.
   */
  private void downloadPlugin() {
    Logger.info(tag, "start downWholePlugin," + retryCounter.retryCount);
    FileDownload.getInstance()
            .request(updateKey, pluginPath)
            .register(new FileDownloadListener(updateKey) {
              // Runs reporting and the local install through ThreadUtils.runAsync instead of
              // inside the download callback.
              @Override
              public void handleFinish(File file, Progress progress) {
                super.handleFinish(file, progress);

                ThreadUtils.runAsync(new Runnable() {
                  @Override
                  public void run() {
                    PluginDownloadResult result = new PluginDownloadResult();
                    result.setPluginName(agilePlugin.getPluginName());
                    result.setMessage("整包[" + pluginPath + "]下载完成");
                    result.setUpdateBase(pluginUpdate);
                    result.setRetryDownloadCount(retryCounter.retryCount);
                    // Resets the shared action before recording this download as successful.
                    updateAction.resetAllState();
                    updateAction.setUploadState(PluginActionStateEnum.SUCCESS.value);
                    updateAction.setMsg(DeviceUtils2.toJsonSafe(result));
                    ReportUtils.reportPluginUpdateAction(application, updateAction);

                    UpdaterFactory.Holder.getInstance();
                    // the local updater installs the downloaded file
                    UpdateContracts.WholeUpdater updater = UpdaterFactory.createWholeUpdater(UpdateContracts.UpdateMode.LOCAL);
                    // Puts the new local updater into the ServiceLocator under the GameLifecycle
                    // key.
                    ServiceLocator.register(UpdateContracts.GameLifecycle.class, updater);
                    // The copy given to the local updater carries the downloaded file's absolute
                    // path instead of the remote plugin path.
                    WLPluginUpdate cloneUpdate = pluginUpdate.cloneOne();
                    cloneUpdate.setPluginPath(file.getAbsolutePath());
                    if (rollback) {
                      updater.rollback(application, agilePlugin, cloneUpdate, updateListener);
                    } else {
                      updater.update(application, agilePlugin, cloneUpdate, updateListener);
                    }
                    // Removes the cached download after the local updater call returns, logging
                    // the boolean result of File.delete.
                    Log.v(tag, "update success,delete cache newPluginFile:" + file.delete());

                  }
                }, 101);


              }

              // While retries remain, the counter is increased before retrying, so the logged
              // count includes the retry being started.
              @Override
              public void onError(Progress progress) {
                super.onError(progress);
                if (retryCounter.canRetry()) {
                  retryCounter.increase();

                  Runnable reTryTask = new Runnable() {
                    @Override
                    public void run() {
                      downloadPlugin();
                    }
                  };

                  // If the device is online the retry starts immediately on this thread; otherwise
                  // it is posted to the main thread with a 5000 ms delay.
                  if (DeviceUtils2.isNetworkConnected(application)) {
                    Log.i(tag, "will retry download,current retry download count = " + retryCounter.retryCount);
                    reTryTask.run();
                  } else {
                    Log.i(tag, "network is not connected,will retry download after 5000ms,current retry download count = " + retryCounter.retryCount);
                    ReportUtils.runOnMainThreadDelayed(reTryTask, 5 * 1000L);
                  }
                } else {
                  // With retries exhausted, a failed action carrying the exception's stack trace
                  // is reported, and that message plus the listener go to
                  // PluginUpdater.reportFailure.
                  Log.e(tag, "stop!already retry download count = " + retryCounter.retryCount);
                  PluginDownloadResult result = new PluginDownloadResult();
                  result.setPluginName(agilePlugin.getPluginName());
                  result.setMessage("整包[" + pluginPath + "]下载失败：\n" + DeviceUtils2.getStackTrace(progress.exception));
                  result.setUpdateBase(pluginUpdate);
                  result.setRetryDownloadCount(retryCounter.retryCount);
                  updateAction.resetAllState();
                  updateAction.setUploadState(PluginActionStateEnum.FAIL.value);
                  updateAction.setMsg(DeviceUtils2.toJsonSafe(result));
                  ReportUtils.reportPluginUpdateAction(application, updateAction);

                  com.sytarix.gamesdk.update.PluginUpdater.reportFailure(pluginUpdate, agilePlugin, 107, result.getMessage(), updateListener);
                }

              }

              // Hands the generic finish callback to handleFinish after casting its Object
              // argument to File.
              @Override
              public void onFinish(Object file, Progress progress) {
                handleFinish((File) file, progress);
              }
            })
            .save()
            .start();

  }
}
