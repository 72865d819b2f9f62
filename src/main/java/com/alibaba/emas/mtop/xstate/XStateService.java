/*
 * Supplies its plugin proxy base class with two fixed strings through its overrides: a plugin name
 * and a service name.
 */
package com.alibaba.emas.mtop.xstate;

import com.calbetra.agileplugin.proxy.PluginProxyService;

public class XStateService extends PluginProxyService {
    @Override
    public String getPluginName() {
        return "com.sytarix.hotfix.sdk";
    }

    @Override
    public String getServiceName() {
        return "com.alibaba.emas.mtop.xstate.XStateService";
    }
}
