/*
 * Maps short module keys to the fully qualified names of the classes behind them, as plain
 * strings. `loadComboModules` gives each key its module class, and `loadDispatchers` gives the
 * same keys their dispatcher classes. The two extern methods add nothing. No class is loaded or
 * checked here, so a mistyped name does not fail at this point. Each call builds and returns a
 * fresh raw `HashMap`, so a caller may change the map it gets without affecting later calls.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

public class ComboModuleFactoryImpl implements IComboModuleFactory {

    @Override
    public HashMap loadComboModules() {
        // Twenty keys are registered. Keys are unique because `put` on a repeated key would
        // replace the earlier entry.
        HashMap hashMap = new HashMap();
        hashMap.put("launch", "com.torvinor.framework.LaunchModule");
        hashMap.put("pay", "com.torvinor.module.pay.platform.PayPlatformModule");
        hashMap.put("user_agreement", "com.torvinor.module.ua.UAModule");
        hashMap.put("web", "com.landaRen.sdk.WebViewModule");
        hashMap.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule");
        hashMap.put("vox", "com.torvinor.module.voice.VoxModule");
        // "oaid" is the one key here with no entry in `loadDispatchers`, so only its module side
        // is registered.
        hashMap.put("oaid", "com.landaren.oaidkit.OAIDModule");
        hashMap.put("report", "com.torvinor.framework.module.report.ReportModule");
        hashMap.put("passport", "com.torvinor.module.passport.platform.PassportPlatformModule");
        hashMap.put("font-server", "com.torvinor.support.localhttp.FontServerModule");
        hashMap.put("rennotro", "com.torvinor.module.rennotro.RennoTroModule");
        hashMap.put("ugc", "com.landaren.combo.ugc.UgcModule");
        hashMap.put("watermark", "com.torvinor.module.watermark.WatermarkModule");
        hashMap.put("info", "com.torvinor.framework.module.info.InfoModule");
        hashMap.put("inner", "com.torvinor.framework.InnerModule");
        hashMap.put("login", "com.landaren.combo.account.AccountModule");
        hashMap.put("attribution", "com.landaren.combo.attribution.AttributionModule");
        hashMap.put("all", "com.torvinor.framework.DispatchModule");
        hashMap.put("h5log", "com.torvinor.framework.module.log.LogModule");
        hashMap.put("notice", "com.torvinor.module.notice.NoticeModule");
        return hashMap;
    }

    @Override
    public HashMap loadExternModules() {
        // An empty map, never null, so callers can merge or iterate it without a null check.
        return new HashMap();
    }

    @Override
    public HashMap loadExternDispatchers() {
        return new HashMap();
    }

    @Override
    public HashMap loadDispatchers() {
        // Values use the '$' binary-name form for nested classes, the form that reflection looks
        // up by name. Nineteen keys match keys in `loadComboModules`.
        HashMap hashMap = new HashMap();
        hashMap.put("notice", "com.torvinor.module.notice.NoticeModule$Dispatcher");
        hashMap.put("vox", "com.torvinor.module.voice.VoxModule$Dispatcher");
        hashMap.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule$Dispatcher");
        hashMap.put("inner", "com.torvinor.framework.InnerModule$Dispatcher");
        hashMap.put("report", "com.torvinor.framework.module.report.ReportModule$Dispatcher");
        // Unlike the other entries, "login" names a top-level class, `AccountModuleDispatcher`,
        // instead of a nested `$Dispatcher`.
        hashMap.put("login", "com.landaren.combo.account.AccountModuleDispatcher");
        hashMap.put("passport", "com.torvinor.module.passport.platform.PassportPlatformModule$Dispatcher");
        hashMap.put("h5log", "com.torvinor.framework.module.log.LogModule$Dispatcher");
        hashMap.put("pay", "com.torvinor.module.pay.platform.PayPlatformModule$Dispatcher");
        hashMap.put("rennotro", "com.torvinor.module.rennotro.RennoTroModule$Dispatcher");
        hashMap.put("attribution", "com.landaren.combo.attribution.AttributionModule$Dispatcher");
        hashMap.put("ugc", "com.landaren.combo.ugc.UgcModule$Dispatcher");
        hashMap.put("watermark", "com.torvinor.module.watermark.WatermarkModule$Dispatcher");
        hashMap.put("web", "com.landaRen.sdk.WebViewModule$Dispatcher");
        hashMap.put("launch", "com.torvinor.framework.LaunchModule$Dispatcher");
        hashMap.put("user_agreement", "com.torvinor.module.ua.UAModule$Dispatcher");
        hashMap.put("info", "com.torvinor.framework.module.info.InfoModule$Dispatcher");
        hashMap.put("font-server", "com.torvinor.support.localhttp.FontServerModule$Dispatcher");
        hashMap.put("all", "com.torvinor.framework.DispatchModule$Dispatcher");
        return hashMap;
    }
}
