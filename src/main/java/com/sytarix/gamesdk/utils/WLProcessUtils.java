/*
 * Finds the name of the current process and compares it with the host package's process name, or
 * with the process names registered in ProxyManager. The name is looked up once and cached in a
 * static field. On API 28 and above the lookup uses Application.getProcessName. Otherwise, or when
 * that call gives nothing, it uses a reflective call to ActivityThread.currentProcessName. The
 * registry checks catch exceptions and report false. Component placement is judged from a
 * ComponentInfo alone, and a private helper stops a service through an explicit intent.
 */
package com.sytarix.gamesdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

import app.mapping.ProxyManager;
import app.plugin.support.PackageUtils;

/**
 * 进程相关的帮助类
 */

public class WLProcessUtils {
    /**
     * Cached process name; it is reused only when non-empty, so a null or empty result is looked
     * up again on the next call.
     */
    private static String currentProcessName;

    @Nullable
    public static String getCurrentProcessName(@NonNull Context context) {
        // The context argument plays no part in the lookup; the name comes from static APIs only.
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        //1) 通过Application的API获取当前进程名
        currentProcessName = getCurrentProcessNameByApplication();

        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        //2) 通过反射ActivityThread获取当前进程名
        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        // Reached only when both lookups gave null or empty; that value is returned as is, so
        // callers must handle null.
        return currentProcessName;
    }

    /**
     * 通过反射ActivityThread获取进程名，没有使用缓存
     * 调用得比较频繁的情况下，建议使用{@link #getCurrentProcessName(Context)}替代
     *
     * @return 进程名
     */
    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        //+---------------------------------+
        //| ActivityThread.currentProcessName()
        //+---------------------------------+
        try {
            // Loads ActivityThread through Application's class loader without running its static
            // initializers, then looks up the no-argument static currentProcessName.
            @SuppressLint("PrivateApi") final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
            declaredMethod.setAccessible(true);
            // Called with a null receiver because the method is static; any result that is not a
            // String leaves processName null.
            final Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;

    }

    /**
     * 通过Application新的API获取进程名，无需反射。
     */
    private static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28 (Android 9); earlier versions return
        // null here.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    // 动态包的主进程
    public static boolean isDynamicMainProcess(Application application){
        boolean result = false;
        try {
            // Fails inside the try if the manager or its registry is not set up, and then yields
            // false.
            List<String> processNames = ProxyManager.getInstance().registry.processNames;
            if (processNames != null && processNames.size() > 0) {
                String processName = getCurrentProcessName(application);
                // 主进程是 processNames 的第一个
                if (processName != null && processName.equals(processNames.get(0))) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 是否有注册 proxy 的进程中
    public static boolean isDynamicProcess(Application application) {
        boolean result = false;
        try {
            List<String> processNames = ProxyManager.getInstance().registry.processNames;
            if (processNames != null) {
                String processName = getCurrentProcessName(application);
                // True if the current name equals any registered entry; an empty list or an
                // unknown current name gives false.
                for (String process : processNames){
                    if (processName != null && processName.equals(process)){
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据 processName 判断是不是处于宿主包名这个进程
     */
    public static boolean isMainProcess(Application application) {
        // TextUtils.equals treats two nulls as equal, so a null name from both sides also returns
        // true.
        return TextUtils.equals(getCurrentProcessName(application), PackageUtils.getProcessName(application));
    }

    /**
     * 返回 ComponentInfo 运行的进程是不是宿主包名的进程内
     * 如果 ComponentInfo.processName为空，或者 包名一致，就是在 宿主包名的进程里
     */
    public static boolean isRunInMainProcess(ComponentInfo componentInfo) {
        // An empty processName means the component runs in the app's default process; otherwise it
        // must equal the application's own processName.
        return TextUtils.isEmpty(componentInfo.processName) || componentInfo.processName.equals(componentInfo.applicationInfo.processName);
    }

    /**
     * 在指定进程中的 service 中的 stopService
     */
    private static void stopService(Context context, ComponentName serviceName, String packageName){
        // The intent names both the service component and its package, so it targets exactly that
        // service.
        Intent stopIntent = new Intent();
        // 设置 ComponentName
        stopIntent.setComponent(serviceName);
        // 设置 service 所在的包名
        stopIntent.setPackage(packageName);
        context.stopService(stopIntent);
    }
}
