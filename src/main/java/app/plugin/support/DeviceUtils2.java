/*
 * Static helpers for the plugin host: device identity, codec and network probes, file checks,
 * plugin APK inspection and small formatting utilities. getDeviceId builds on generateUuid and
 * getDeviceInfo, keeps its result in the static deviceId, and persists it through the
 * AppInfoProvider found by ServiceLocator. Loading the class starts a background probe that fills
 * h265Supported. Plugin APKs are read through their string resources or by loading their
 * Application class with a DexClassLoader and calling it as WLCGPluginInfo. Many methods catch and
 * print exceptions and return a fallback value, while getPluginVersion2, getPluginName2 and
 * createFileIfAbsent rethrow them unchecked.
 */
package app.plugin.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.storage.AsyncTask;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.WLStorageFactory;
import com.sytarix.bridge.WLCGPluginInfo;
import com.sytarix.gamesdk.entity.WLPluginInstallResult;

import dalvik.system.DexClassLoader;

import protocol.AppInfoProvider;
import protocol.ServiceLocator;
import model.InstallResult;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @description 设备工具类
 */
public final class DeviceUtils2 {
    public static final String logTag = PluginLogTag.buildTag("WLUtils");
    /**
     * Process-wide cache for getDeviceId; an empty or null value means it has not been resolved
     * yet.
     */
    public static String deviceId = null;

    public static final String getLogTag() {
        return logTag;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Returns true whenever the path already exists, without checking that it is a directory;
     * otherwise it returns the result of mkdirs and logs a failure.
     */
    public static final boolean ensureDir(File destDir) {
        if (destDir.exists()) {
            return true;
        }

        boolean success = false;
        try {
            success = destDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!success) {
            Log.w(logTag, "createDir[" + destDir.getAbsolutePath() + "]fail");
        }
        return success;
    }

    public static boolean checkFileMd5(File file, String expecedMd5) {
        String actualMd5 = Md5Util.md5OfFile(file);
        // TextUtils.equals is null-safe, so a null expected value compares without throwing and
        // simply fails to match, since md5OfFile never returns null.
        return TextUtils.equals(actualMd5, expecedMd5);
    }

    public static boolean isNullWithLog(Object o, String msg) {
        if (o == null) {
            Log.e(logTag, msg + " is null");
            return true;
        }
        return false;
    }

    public static final boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Concatenates board, brand, device, hardware, model, build id, product, release and serial
     * behind a fixed prefix; if reading the fields throws, only the prefix is returned.
     */
    public static String getDeviceInfo() {
        String deviceId;
        try {
            deviceId = Build.BOARD + Build.BRAND
                    + Build.DEVICE + Build.HARDWARE + Build.MODEL
                    + Build.ID + Build.PRODUCT + Build.VERSION.RELEASE
                    + Build.SERIAL;
            deviceId = "examplecloud" + deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "examplecloud";
        }
        return deviceId;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean hasHevcCodec() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                int numCodecs = MediaCodecList.getCodecCount();
                MediaCodecInfo codecInfo;
                for (int i = 0; i < numCodecs; i++) {
                    codecInfo = MediaCodecList.getCodecInfoAt(i);
                    // Only decoders count; a device whose only HEVC codec is an encoder yields
                    // false.
                    if (codecInfo.isEncoder()) {
                        continue;
                    }
                    String[] types = codecInfo.getSupportedTypes();
                    for (String type : types) {
                        // MIME types match case-insensitively, and the scan stops at the first
                        // decoder that lists video/hevc; a codec query that throws leaves the
                        // result false.
                        if (type.equalsIgnoreCase("video/hevc")) {
                            Log.i("selectCodec", "SelectCodec : " + codecInfo.getName());
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取deviceId
     */
    public static String getDeviceId(Context context) {
        // The id comes from the first source that has one: the in-memory value, then the value
        // stored under "device_id", then a newly generated one that is written back.
        if (TextUtils.isEmpty(deviceId)) {
            AppInfoProvider appInfoProvider = ServiceLocator.getService(AppInfoProvider.class);
            if (appInfoProvider != null) {
                deviceId = appInfoProvider.getString(context, "device_id");
            }
            // When no AppInfoProvider is registered, the generated id lives only in deviceId, so
            // the next process makes a new one.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = generateUuid();
                if (appInfoProvider != null) {
                    appInfoProvider.putValue(context, "device_id", deviceId);
                }
            }
        }
        return deviceId;
    }

    public static String buildSignedToken(String workspaceId) {
        String aesSecret = "YOUR_TOKEN_SECRET";
        String time = String.valueOf(System.currentTimeMillis());
        String cidMd5 = null;

        try {
            // A null salt selects defaultKey. The plaintext ends with the millisecond time, so the
            // ciphertext changes from one millisecond to the next.
            cidMd5 = AesCipher.encryptWithSalt(workspaceId + time + aesSecret, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is a 32-character lowercase MD5 hex string followed directly by the decimal
        // millisecond time, so splitting it at index 32 recovers the time.
        return Md5Util.md5Of(cidMd5 + aesSecret + "\u793a\u4f8b\u516c\u53f8") + time;
    }

    /**
     * 判断是否是流（Url形式）
     */
    public static boolean isStreamUrl(String filePath) {
        if (filePath == null) {
            return false;
        }
        String lowerCase = filePath.toLowerCase();
        return lowerCase.startsWith("http") ||
                lowerCase.startsWith("rtsp") ||
                lowerCase.startsWith("mms");
    }

    /**
     * 生成uuid
     */
    public static String generateUuid() {
        String uuid = null;
        try {
            // Any string not in UUID form makes fromString throw, and a random UUID is used
            // instead. Each such call returns a different value, which is why getDeviceId stores
            // the first one it gets.
            uuid = UUID.fromString(getDeviceInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public static final String toJsonSafe(Object info) {
        if (info == null) {
            return "";
        }
        String json = null;
        try {
            json = GsonUtils.toJSONString(info);
        } catch (Exception e) {
            e.printStackTrace();
            // On a serialization failure the result names the class, e.g. "InstallResult
            // toJSONString fail", instead of being JSON.
            json = info.getClass().getSimpleName() + " toJSONString fail";
        }
        return json;
    }

    public static final void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否支持H265硬解码
     */
    public static volatile boolean h265Supported = false;

    static {
        // Runs once, when the class is first initialized, and probes codecs off the calling
        // thread. h265Supported is volatile, so readers see the result once it is written; reads
        // before then see false.
        AsyncTask.run(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "start:isCanUseH265Codec");
                h265Supported = isH265Supported();
                Log.d(logTag, "end:isCanUseH265Codec");
            }
        }, 101);
    }

    /**
     * 判断当前机器是否支持H265解码
     */
    public static boolean isH265Supported() {
        // Probes synchronously on each call, unlike the value cached in h265Supported.
        return hasHevcCodec();
    }


    public static String buildInfoJson(String version) {
        Map<String, Object> params = new HashMap<>();
        params.put("osCategory", "ANDROID");
        params.put("os", "Android");
        params.put("btype", Build.MODEL);
        params.put("clientVer", "container_" + version);
        // The char '_' joins release and API level, e.g. release "13" and SDK 33 give "13_33".
        params.put("osVer", Build.VERSION.RELEASE + '_' + Build.VERSION.SDK_INT);
        params.put("isOneLine", "1");
        return GsonUtils.toJSONString(params);
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        boolean success = false;
        try {
            // Returns false both when delete reports failure, including for a missing file, and
            // when it throws.
            success = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "deleteFile fail:" + file.getAbsolutePath());
        }
        return success;
    }

    /**
     * @return -1 表示网络不可用,
     * 0:表示其他网络，
     * 1:wifi，
     * 2:移动网络
     */
    public static int getNetworkType(Context context) {
        // Stays -1 when there is no active network, when it is not connected, or when the lookup
        // throws.
        int netType = -1;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            if (info!= null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = 2;
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = 1;
                } else {
                    netType = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

    public static String getPluginVersion2(Application app, File pluginFile) {

        try {
            Logger.info(logTag, "getPluginFileVersion from:" + pluginFile.getAbsolutePath());
            // Reads the Application class name declared in the APK; a plugin that declares none
            // falls back to the fixed class name below.
            String clazzPath = PackageUtils.getFileApplicationName(app, pluginFile);
            // 未取到 Application 类名时使用默认类
            if (TextUtils.isEmpty(clazzPath)) {
                clazzPath = "com.sytarix.hotfix_sdk.HotFixApp";
            }
            // The plugin dex is optimized into the host cache dir, and the host class loader is
            // the parent. Classes the host already has, WLCGPluginInfo included, therefore resolve
            // to the host's copies, and the cast below can succeed.
            ClassLoader clazzLoader = new DexClassLoader(
                    pluginFile.getAbsolutePath(),
                    app.getCacheDir().getAbsolutePath(),
                    null,
                    app.getClassLoader()
            );
            Class<?> clazz = clazzLoader.loadClass(clazzPath);
            // newInstance needs an accessible no-arg constructor; any failure here, including a
            // ClassCastException, is rethrown unchecked by the catch below.
            WLCGPluginInfo pluginInstance = (WLCGPluginInfo) clazz.newInstance();
            return pluginInstance.getPluginVersion();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String getProviderName2(Context ctx) {

        return WLStorageFactory.getInstance().getStorageHostAppInfo(ctx).getProviderName();
    }

    public static String getPluginName2(Application app, File pluginFile) {
        try {
            String pluginName = null;
            try {
                String name = pluginFile.getName();
                // Only the text before the first dot is passed on, e.g. "game.plugin.apk" gives
                // "game".
                String[] splitName = name.split("\\.");
                String pluginNameWithPkgName = splitName[0];
                PackageInfo packageInfo = PackageUtils.getPackageArchiveInfo(app, pluginFile);
                Resources apkResources = PackageUtils.getApkResources(app, pluginFile, pluginNameWithPkgName);
                // getIdentifier returns 0 when the string is missing, and getString(0) then
                // throws; that lands in the catch and leads to the class-loading fallback.
                int identifier = apkResources.getIdentifier("obrevo_plugin_name", "string", packageInfo.packageName);
                pluginName = apkResources.getString(identifier);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "getPluginFilePluginName get string resource [obrevo_plugin_name] fail:" + getStackTrace(e));
            }
            // Falls back to asking the plugin's Application class, loaded the same way as in
            // getPluginVersion2, for its name.
            if (TextUtils.isEmpty(pluginName)) {
                String clazzPath = PackageUtils.getFileApplicationName(app, pluginFile);
                // 未取到 Application 类名时使用默认类
                if (TextUtils.isEmpty(clazzPath)) {
                    clazzPath = "com.sytarix.hotfix_sdk.HotFixApp";
                }
                ClassLoader clazzLoader = new DexClassLoader(
                        pluginFile.getAbsolutePath(),
                        app.getCacheDir().getAbsolutePath(),
                        null,
                        app.getClassLoader()
                );
                Class<?> clazz = clazzLoader.loadClass(clazzPath);
                WLCGPluginInfo pluginInstance = (WLCGPluginInfo) clazz.newInstance();
                String name = pluginInstance.getPluginName();
                pluginName = name;
            }
            return pluginName;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static long getAvailableSpace(String path) {
        long count;
        // StatFs throws IllegalArgumentException for a path it cannot stat, and that exception is
        // not caught here.
        StatFs statFs = new StatFs(path);
        // Before API 18 only the int-returning block getters exist, so both values are stored as
        // long before multiplying, e.g. 1000 free blocks of 4096 bytes give 4,096,000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long size = statFs.getBlockSize();
            long free = statFs.getAvailableBlocks();
            count = (free * size);
        } else {
            count = statFs.getAvailableBytes();
        }
        return count;
    }

    public static WLPluginInstallResult toInstallResult(InstallResult info) {
        WLPluginInstallResult result = new WLPluginInstallResult(info.pluginName);
        result.installTime = info.installTime;
        result.timeInfo = info.getTimeInfo();
        result.pluginName = info.pluginName;
        result.repeatCount = info.repeatCount;
        // Stores the step's name() string rather than the step itself.
        result.currentStep = info.step.name();
        return result;
    }

    /**
     * 打开文件的读写执行权限
     */
    @SuppressLint({"SetWorldWritable", "SetWorldReadable"})
    public static void openFilePermission(File file) {
        try {
            // Passing false for ownerOnly applies each permission to all users. The && chain stops
            // at the first call that fails, so the later permissions are not attempted.
            boolean success = file.setWritable(true, false);
            success = success && file.setReadable(true, false);
            success = success && file.setExecutable(true, false);
            if (success) {
                Log.i(logTag, "[" + file.getAbsolutePath() + "] open permission success");
            } else {
                Log.w(logTag, "[" + file.getAbsolutePath() + "] open permission fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "[" + file.getAbsolutePath() + "] open permission fail : " + DeviceUtils2.getStackTrace(e));
        }
    }

    public static Map<String, String> parseQuery(String query) {
        // query must not be null. split drops trailing empty strings, so only input made solely of
        // '&' (like "&&") gives an empty array and a null map, while "" gives one empty key mapped
        // to null.
        String[] params = query.split("&");
        if (params.length == 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            // A limit of 2 keeps any further '=' in the value: "a=1&b&c=x=y" gives a→"1", b→null,
            // c→"x=y". A repeated key keeps its last value.
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            } else {
                map.put(keyValue[0], null);
            }
        }
        return map;
    }

    public static boolean hasNetworkPermission(Context context) {
        boolean hasPermission = false;
        try {
            int has = context.getPackageManager().checkPermission(
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    context.getPackageName()
            );
            hasPermission = (has == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPermission;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            Log.w(logTag, "isNetworkConnected context is null");
            return false;
        }

        boolean success = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Without ACCESS_NETWORK_STATE granted, the active network is not queried and the
                // result stays false.
                if (hasNetworkPermission(context)) {
                    NetworkInfo netinfo = cm.getActiveNetworkInfo();
                    if (netinfo != null) {
                        success = netinfo.isConnected();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public static final String getStackTrace(Throwable t) {
        if (t == null) {
            return "exception is null";
        }

        String des = null;
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        try {
            // The return inside try still runs the finally block, so both writers are closed
            // before the text is handed back; the final return is reached only if printing throws.
            t.printStackTrace(printWriter);
            des = writer.toString();
            return des;
        } catch (Exception e) {
        } finally {
            printWriter.close();
            closeQuietly(writer);
        }
        return "getStackFromException has exception";
    }

    public static final boolean isAccessibleFile(File file) {
        if (!file.exists()) {
            Logger.info(logTag, "isAccessableFile:file not exists");
            return false;
        }
        if (!file.isFile()) {
            Logger.info(logTag, "isAccessableFile:file is not file");
            return false;
        }

        // Rejects empty files as well as missing paths and directories.
        if (file.length() <= 0) {
            Logger.info(logTag, "isAccessableFile:file length <=0");
            return false;
        }
        return true;
    }

    /**
     * 删除已存在的文件后重新创建
     */
    public static final boolean createFileIfAbsent(File file) {
        try {
            if (file.exists()) {
                // An existing file is deleted first, so success means a new empty file. The delete
                // result is ignored, and if the delete failed, createNewFile returns false because
                // the file is still there.
                file.delete();
            }
            return file.createNewFile();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Rethrows any Throwable unchecked, the same way as the helper in AesCipher.
        throw (T) t;
    }
}
