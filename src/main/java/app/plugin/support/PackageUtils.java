/*
 * Reads package metadata for the host app and for APK files on disk that are not installed, and
 * builds a Resources object for such an APK. The archive helpers all go through
 * getPackageArchiveInfo, which parses the file with PackageManager. They differ in how they handle
 * a failed parse: some return null or -1, and getApkResources throws. Host version values come
 * from the host-info record of the WLStorageFactory singleton, not from PackageManager.
 */
package app.plugin.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.eldanex.storage.WLStorageFactory;

import java.io.File;

import lombok.SneakyThrows;

public final class PackageUtils {

    public static final String TAG = PluginLogTag.buildTag("WLPackageManager");

    public static final String getHostAppVersionName(Context context) {
        return WLStorageFactory.getInstance().getStorageHostAppInfo(context).getVersionName();
    }

    public static final int getHostAppVersionCode(Context context) {
        return WLStorageFactory.getInstance().getStorageHostAppInfo(context).getVersionCode();
    }

    public static final String getAppInstallPackageName(Context context, File installApk) {
        try {
            // Returns the manifest's application class name. PackageManager gives a null
            // PackageInfo for a file it can't parse, and the NullPointerException that follows is
            // caught and turned into a null result.
            return getPackageArchiveInfo(context, installApk).applicationInfo.className;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getFileApplicationName fail："+DeviceUtils2.getStackTrace(e));
        }
        return null;
    }

    public static final int getAppInstallVersionCode(Context context, File installApk) {
        try {
            return getPackageArchiveInfo(context, installApk).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getFileVersionCode fail："+DeviceUtils2.getStackTrace(e));
        }
        // -1 is the failure value, returned when the archive can't be parsed or any step throws.
        return -1;
    }


    /**
     * get process name
     */
    public static String getProcessName(Context applicationContext) {
        String processName = null;
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            processName = info.processName;
        } catch (Exception e) {
            e.printStackTrace();
            // When the lookup fails, the package name is used instead, which is also the default
            // process name of an app's main process.
            processName = applicationContext.getPackageName();
        }
        return processName;
    }

    /**
     * Get apk package info
     */
    public static final PackageInfo getPackageArchiveInfo(Context context, File apk) {
        // Only GET_CONFIGURATIONS is requested. The result is null when the file is not a
        // parseable APK.
        return context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * Application class named in the apk's manifest, or null when the apk gives none.
     */
    public static String getFileApplicationName(Context context, File apk) {
        PackageInfo info = getPackageArchiveInfo(context, apk);
        return info != null && info.applicationInfo != null ? info.applicationInfo.className : null;
    }

    @SneakyThrows
    public static Resources getApkResources(Context context, File apk, String identifier) {
        PackageInfo mPackageInfo = getPackageArchiveInfo(context, apk);
        mPackageInfo.applicationInfo.nativeLibraryDir = null;
        File dataDir = null;
        // From API 24 the host's own data directory is used. Older devices get a folder per
        // identifier under the host's files directory, for example files/pluginA for identifier
        // pluginA.
        if (Build.VERSION.SDK_INT >= 24) {
            dataDir = context.getDataDir();
        } else {
            dataDir = new File(context.getFilesDir(), identifier);
        }
        dataDir.mkdirs();
        mPackageInfo.applicationInfo.dataDir = dataDir.getAbsolutePath();
        String path = apk.getAbsolutePath();
        PackageManager mPm = context.getPackageManager();
        // Both source paths point at the archive, so PackageManager loads resources from this file
        // rather than from an installed package. Shared library files are borrowed from the host's
        // ApplicationInfo.
        mPackageInfo.applicationInfo.publicSourceDir = path;
        mPackageInfo.applicationInfo.sourceDir = path;
        mPackageInfo.applicationInfo.sharedLibraryFiles = context.getApplicationInfo().sharedLibraryFiles;
        return mPm.getResourcesForApplication(mPackageInfo.applicationInfo);
    }

}
