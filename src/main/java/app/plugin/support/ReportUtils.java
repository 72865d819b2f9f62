/*
 * Routes plugin install, update and update-action reports to services looked up through
 * ServiceLocator, and offers helpers for running work on the main thread. The result reporters
 * serialize the result to JSON, optionally send it as an EventSender event with a category code
 * (100 for install, 200 for update), then pass it to PluginActionProtocol via
 * sendPluginActionToServer. Update actions go to EventSender with codes 200 and 300 and to
 * PluginUpdateActionReporter. A missing service is logged and skipped.
 */
package app.plugin.support;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.WLPluginInstallResult;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;

import protocol.EventSender;
import protocol.PluginActionProtocol;
import protocol.PluginUpdateActionReporter;
import protocol.ServiceLocator;

public final class ReportUtils {

    public static final String TAG = PluginLogTag.buildTag("ReportUtils");

    /**
     * Bound to the main looper when the class loads, so runnables posted from any thread run on
     * the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * i is the report category and resultCode the install type; the JSON detail travels as
     * errorMsg. A null application ends the call before any service lookup.
     */
    public static void reportPluginInstallUpdateEvent(Application hostApplication, int i, int resultCode, String errorMsg) {
        if (DeviceUtils2.isNullWithLog(hostApplication, "hostApplication")) {
            return;
        }

        EventSender eventReporter = ServiceLocator.get(EventSender.class);

        if (eventReporter != null)
            eventReporter.sendEvent(hostApplication, i, resultCode, errorMsg);
        else
            Log.e(TAG, "reportPluginInstallUpdateResultEvent WLCGGameEventProtocol is null");
    }

    public static final void reportPluginInstallResult(Application hostApplication, int installType, WLPluginInstallResult wlPluginInstallResult) {
        reportPluginInstallResultDetailed(hostApplication, installType, wlPluginInstallResult, true);
    }

    public static final void reportPluginInstallResultDetailed(Application hostApplication, int installType, WLPluginInstallResult wlPluginInstallResult, boolean send2Server) {
        try {
            if (DeviceUtils2.isNullWithLog(hostApplication, "hostApplication")) return;
            if (DeviceUtils2.isNullWithLog(wlPluginInstallResult, "WLPluginInstallResult")) {
                return;
            }

            // Serialized once and reused for both destinations, so the event and the action report
            // carry the same text.
            String wlPluginInstallResultJson = DeviceUtils2.toJsonSafe(wlPluginInstallResult);

            Logger.checkDebug();
            Logger.initDebug();
            // send2Server only controls the EventSender event. The PluginActionProtocol call below
            // runs either way, subject to the 110 check in sendPluginActionToServer.
            if (send2Server)
                reportPluginInstallUpdateEvent(hostApplication, 100, installType, wlPluginInstallResultJson);
            sendPluginActionToServer(hostApplication, installType, wlPluginInstallResult.channel, wlPluginInstallResultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void reportPluginUpdateResult(Application hostApplication, int installType, WLPluginUpdateResult wlPluginUpdateResult) {
        reportPluginUpdateResultDetailed(hostApplication, installType, wlPluginUpdateResult, true);
    }

    public static final void reportPluginUpdateResultDetailed(Application hostApplication, int installType, WLPluginUpdateResult wlPluginUpdateResult, boolean send2Server) {
        try {
            if (DeviceUtils2.isNullWithLog(hostApplication, "hostApplication")) return;
            if (DeviceUtils2.isNullWithLog(wlPluginUpdateResult, "WLPluginUpdateResult")) {
                return;
            }

            String wlPluginUpdateResultJson = DeviceUtils2.toJsonSafe(wlPluginUpdateResult);

            Logger.checkDebug();
            Logger.initDebug();
            if (send2Server)
                reportPluginInstallUpdateEvent(hostApplication, 200, installType, wlPluginUpdateResultJson);
            sendPluginActionToServer(hostApplication, installType, wlPluginUpdateResult.channel, wlPluginUpdateResultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * installType is forwarded unchanged as the action code. An install type of 110 returns early;
     * any other value goes to PluginActionProtocol when one is registered.
     */
    public static final void sendPluginActionToServer(Application hostApplication, int installType, String channel, String wlPluginUpdateResultJson) {
        Logger.info(TAG, "sendPluginAction2Server will report this message,code:" + installType);

        // 110 表示安装成功，不上报
        if (installType == 110) {
            Log.d(TAG, "install plugin success,do not report");
            return;
        }

        PluginActionProtocol actionProtocol = ServiceLocator.get(PluginActionProtocol.class);
        if (actionProtocol != null)
            actionProtocol.sendPluginAction(hostApplication, installType, channel, wlPluginUpdateResultJson);
        else
            Log.e(TAG, "sendPluginInstallUpdateResult2Server SendPluginActionProtocol is null");
    }

    public static final void reportPluginUpdateAction(Application hostApplication, PluginUpdateAction pluginUpdateAction) {
        reportPluginUpdateActionDetailed(hostApplication, pluginUpdateAction, true, true);
    }

    public static final void reportPluginUpdateActionDetailed(Application hostApplication, PluginUpdateAction pluginUpdateAction, boolean send2server, boolean send2Protocol) {
        if (DeviceUtils2.isNullWithLog(hostApplication, "hostApplication")) return;
        if (DeviceUtils2.isNullWithLog(pluginUpdateAction, "pluginUpdateAction")) {
            return;
        }

        // The time is stamped on the action object before serializing and reporting, so both
        // destinations see the action as it is at this call.
        pluginUpdateAction.setNowTime(System.currentTimeMillis());

        Logger.checkDebug();
        String pluginUpdateActionJsonString = DeviceUtils2.toJsonSafe(pluginUpdateAction);
        Logger.initDebug();
        // Unlike the result reporters, this method has no catch, so exceptions from serialization
        // or the services reach the caller.
        if (send2server)
            reportPluginUpdateActionEvent(hostApplication, DeviceUtils2.toJsonSafe(pluginUpdateAction));
        // send2Protocol controls the PluginUpdateActionReporter call; the verbose log is written
        // only when that call is skipped.
        if (send2Protocol) {
            PluginUpdateActionReporter actionProtocol = ServiceLocator.get(PluginUpdateActionReporter.class);
            if (actionProtocol != null)
                actionProtocol.reportUpdateAction(pluginUpdateAction);
            else
                Log.e(TAG, "reportPluginUpdateAction ReportPluginUpdateActionProtocol is null");
        } else
            Logger.verbose(TAG, "reportPluginUpdateAction will not send2Server!");

    }

    public static void reportPluginUpdateActionEvent(Application hostApplication, String pluginUpdateActionJsonString) {
        EventSender eventReport = ServiceLocator.get(EventSender.class);

        // Category 200 with result code 300 marks an update-action event.
        if (eventReport != null)
            eventReport.sendEvent(hostApplication, 200, 300, pluginUpdateActionJsonString);
        else
            Log.e(TAG, "reportPluginUpdateActionEvent WLCGGameEventProtocol is null");
    }


    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline and has finished when this returns; from any
        // other thread it is queued to run later.
        if (DeviceUtils2.isMainThread())
            runnable.run();
        else
            MAIN_HANDLER.post(runnable);
    }


    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        // This always posts, even from the main thread, so the runnable never runs before this
        // call returns.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

}
