/*
 * Finds the current process name, stops services in and kills named processes of the app through
 * ActivityManager, and tells whether a component runs in the app's default process. The process
 * name is cached in a static field after the first lookup that finds it.
 */
package app.plugin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

public class ProcessUtils {
  public static String processName;

  public static String getProcessName(Context cxt) {
    // Checked again under the class lock so only one thread queries ActivityManager; if no running
    // process matches this pid, the field stays empty and the next call looks again.
    if (TextUtils.isEmpty(processName)) {
      synchronized (ProcessUtils.class) {
        if (TextUtils.isEmpty(processName)) {
          int pid = android.os.Process.myPid();
          ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
          List<ActivityManager.RunningAppProcessInfo> processes = null;
          if (null != mActivityManager) {
            processes = mActivityManager.getRunningAppProcesses();
          }
          if (null != processes) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
              if (info.pid == pid) {
                processName = info.processName;
                break;
              }
            }
          }
        }
      }
    }
    return processName;
  }

  public static void stopServicesAndKillProcesses(final Context context, final List<String> processNames) {

    try {
      // Stopping services has its own try so a failure there is logged and the kill phase below
      // still runs.
      try {
        HashSet<String> removedProcessSet = new HashSet<String>(processNames);
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
          List<ActivityManager.RunningServiceInfo>
              runningServiceList = activityManager.getRunningServices(4095);
          String parentPkg = context.getPackageName();
          for (ActivityManager.RunningServiceInfo info : runningServiceList) {
            if (info != null
                && removedProcessSet.contains(info.process)) {
              Log.e("APlugin", "stop service: " + info.service);
              ComponentName junkName = info.service;
              Intent intent = new Intent();
              intent.setComponent(junkName);
              intent.setPackage(parentPkg);
              context.stopService(intent);
            }
          }
        }
      } catch (Throwable t) {
        Log.e("APlugin", "stop all services fail, ", t);
      }

      HashSet<String> removedProcessSet = new HashSet<String>(processNames);
      ActivityManager activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager != null) {
        List<ActivityManager.RunningAppProcessInfo>
            runningProcessList = activityManager.getRunningAppProcesses();
        // Then kills each running app process whose name is in the list, by its pid.
        for (int i = 0; i < runningProcessList.size(); i++) {
          ActivityManager.RunningAppProcessInfo info = runningProcessList
              .get(i);
          if (removedProcessSet.contains(info.processName)) {
            Log.e("APlugin", "kill process name: "
                + info.processName + " pid: " + info.pid);
            android.os.Process.killProcess(info.pid);
          }
        }
      }
      System.gc();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public static boolean isDefaultProcess(ComponentInfo ci) {
    // A component with no process name of its own, or with the same name as its application's
    // process, counts as default; any other name returns false.
    if (TextUtils.isEmpty(ci.processName)
        || ci.processName.equals(ci.applicationInfo.processName)) {
      return true;
    } else {
      return false;
    }
  }
}
