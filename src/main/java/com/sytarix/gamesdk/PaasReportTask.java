/*
 * Deferred task that, when executed, sends a fixed report code 6418 and the stored message to the
 * game plugin; getMediaCodecType queues it before the plugin is installed.
 */
package com.sytarix.gamesdk;

import task.DelayTask;

final class PaasReportTask extends DelayTask {

    private final WLCGGameService service;

    private final int reportCode;

    private final String message;

    public PaasReportTask(WLCGGameService service, String name, String message) {
        super(name);
        this.service = service;
        this.reportCode = 6418;
        this.message = message;
    }

    @Override
    public void execute() {
        this.service.mGamePluginImpl.reportToPaasInPlugin(this.reportCode, this.message);
    }
}
