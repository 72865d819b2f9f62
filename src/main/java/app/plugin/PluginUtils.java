/*
 * Helpers for loading plugins: reading the plugin list from a bundled JSON asset, setting class
 * loaders on intents and bundles, copying streams, reading a check code, and two Callable tasks.
 * LoadPluginTask runs an update check and DownloadPluginTask downloads a plugin file. Each task
 * starts an asynchronous operation, then blocks the thread running call() on a private lock until
 * a listener callback sets done.
 */
package app.plugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import error.PluginException;
import net.FileDownloader;
import net.HttpClient;
import plugin.upgrade.PluginUpdater;
import plugin.upgrade.UpgradeListener;
import model.PluginInfo;
import model.UpdateResult;

public final class PluginUtils {

  public static List<PluginInfo> readPluginList(Application application) throws IOException, JSONException {
    // The whole asset is joined line by line without newlines and parsed as one JSON array of
    // plugin objects.
    List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();
    InputStream inputStream = application.getAssets().open("agileplugin.json");
    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    StringBuilder stringBuilder = new StringBuilder();
    String s;
    while ((s = bufferedReader.readLine()) != null) {
      stringBuilder.append(s);
    }
    String pluginConfig = stringBuilder.toString();
    JSONArray pluginJson = new JSONArray(pluginConfig);
    for (int i = 0; i < pluginJson.length(); i++) {
      PluginInfo pluginInfo = PluginInfo.fromJson(((JSONObject) pluginJson.get(i)).toString());
      // An entry is kept if it has a name, md5 and path with size above zero, or if it has any
      // url; e.g. an entry with only a url is kept, while one with name, md5 and path but size 0
      // and no url is logged and dropped.
      if ((!TextUtils.isEmpty(pluginInfo.name)
          && !TextUtils.isEmpty(pluginInfo.md5)
          && pluginInfo.size > 0 && !TextUtils.isEmpty(pluginInfo.path))
          || !TextUtils.isEmpty(pluginInfo.url)) {
        pluginInfoList.add(pluginInfo);
      } else {
        Log.e("APlugin", "init plugin info error name: " + pluginInfo.name + " md5: " + pluginInfo.md5
            + " size: " + pluginInfo.size + " path: " + pluginInfo.path + " url: " + pluginInfo.url);
      }
    }
    IoUtils.closeQuietly(bufferedReader);
    IoUtils.closeQuietly(inputStreamReader);
    IoUtils.closeQuietly(inputStream);
    return pluginInfoList;
  }

  public static void setIntentClassLoader(Intent intent, ClassLoader cl) {
    if (null != intent) {
      intent.setExtrasClassLoader(cl);
    }
  }

  // Strips the trailing "_" from a stub component class name.
  public static void restoreComponentName(Intent intent, boolean isLoadDynamicly) {
    // Runs only for dynamically loaded components and removes just one underscore: "a.Foo_"
    // becomes "a.Foo", "a.Foo__" becomes "a.Foo_", and the package name is kept.
    if (null != intent && isLoadDynamicly) {
      ComponentName componentName = intent.getComponent();
      if (null != componentName) {
        String className = componentName.getClassName();
        if (className.endsWith("_")) {
          className = className.substring(0, className.length() - 1);
          intent.setComponent(new ComponentName(componentName.getPackageName(), className));
        }
      }
    }
  }

  public static void setBundleClassLoader(Bundle save, ClassLoader cl) {
    if (save != null) {
      save.setClassLoader(cl);
    }
  }

  public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
    byte[] buffer = new byte[1024];
    int bytesRead;
    // Stops when read returns -1 or 0; neither stream is closed or flushed here, so the caller
    // owns both.
    while ((bytesRead = inputStream.read(buffer)) > 0) {
      outputStream.write(buffer, 0, bytesRead);
    }
  }

  public static String readCheckCode(Context context, String path) {
    InputStream inputStream = null;
    try {
      if (path.startsWith("asset://")) {
        String ascPath = path.replace("asset://", "");
        inputStream = context.getAssets().open(ascPath);
      } else {
        inputStream = new FileInputStream(new File(path));
      }

      // Takes a single read of up to 32 bytes from the start of the source and decodes them as
      // UTF-8; on an I/O error the result is null rather than an empty string.
      byte[] code = new byte[32];
      inputStream.read(code, 0, code.length);
      String checkCode = new String(code, "utf-8");
      return checkCode;
    } catch (FileNotFoundException e) {
      Log.e("APlugin", "get check code error: ", e);
    } catch (IOException e) {
      Log.e("APlugin", "get check code error: ", e);
    } finally {
      IoUtils.closeQuietly(inputStream);
    }
    return null;
  }

  /**
   * Wraps PluginUpdater.checkUpdate so the asynchronous check can be submitted as a Callable whose
   * result is the UpdateResult from either callback.
   */
  public static final class LoadPluginTask implements Callable<UpdateResult> {

    public final AgilePlugin plugin;
    public UpdateResult result;
    public boolean done;
    public Context context;

    public LoadPluginTask(AgilePlugin p, Context c) {
      plugin = p;
      this.context = c;
    }

    // Blocks until the update check reports a result.
    @Override
    public UpdateResult call() throws InterruptedException {
      // A fresh lock per call; done is tested while holding it, so a callback that fires before
      // the wait, even synchronously inside checkUpdate, is not missed and call() returns at once.
      final Object lock = new Object();
      PluginUpdater.checkUpdate(context, this.plugin, new UpgradeListener() {
        @Override
        public void onSuccess(UpdateResult upgradeResult) {
          result = upgradeResult;
          synchronized (lock) {
            done = true;
            lock.notifyAll();
          }
        }

        @Override
        public void onFailure(UpdateResult upgradeResult) {
          result = upgradeResult;
          synchronized (lock) {
            done = true;
            lock.notifyAll();
          }
        }
      });

      synchronized (lock) {
        if (!done) {
          lock.wait();
        }
      }
      return result;
    }
  }

  /**
   * Downloads one plugin file to filePath and yields null on success or the failure as an
   * Exception.
   */
  public static final class DownloadPluginTask implements Callable<Exception> {

    public final PluginInfo pluginInfo;
    public String filePath;
    public String expectedMd5;
    public boolean done;
    public Exception error = null;

    public DownloadPluginTask(PluginInfo pi, String em, String fp) {
      pluginInfo = pi;
      expectedMd5 = em;
      filePath = fp;
    }

    // Blocks until the download finishes; returns the error, or null on success.
    @Override
    public Exception call() throws InterruptedException {
      // The target path is split into its parent directory and file name for the downloader, and
      // expectedMd5 is passed as its first argument.
      File destFile = new File(filePath);
      final Object lock = new Object();
      HttpClient.getInstance().download(expectedMd5,
          destFile.getParent(), destFile.getName(), new FileDownloader.DownloadListener2() {
            @Override
            public void onDownloadError(Exception e) {
              // Download errors are wrapped in a PluginException with code -106.
              error = new PluginException(-106, e);
              done = true;
              synchronized (lock) {
                done = true;
                lock.notifyAll();
              }
            }

            @Override
            public void onDownloadFinished(File file) {
              // A finished download still fails if the file is null or absent, or if the plugin
              // info carries a non-empty md5 that differs from the file's digest; an empty md5
              // skips the check.
              if (file == null || !file.exists()
                  || (!TextUtils.isEmpty(pluginInfo.md5)
                  && !pluginInfo.md5.equals(FileDigest.md5OfFile(file)))) {
                error = new PluginException("download file: " + expectedMd5 + " fail.");
              }
              synchronized (lock) {
                done = true;
                lock.notifyAll();
              }
            }
          });

      synchronized (lock) {
        if (!done) {
          lock.wait();
        }
      }
      return this.error;
    }
  }
}
