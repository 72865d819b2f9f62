// Stand-in for the streaming SDK's address config (vendor plugin SDK, not rebuilt): the report
// domain the game service sets at init and per session, and the plugin file host. Both start at this
// machine's stand-in server, under the "cloud.api.base" system property as the app's own servers
// (ApiUtils), else http://localhost:18421. Paths are this stand-in's own.
package net;

import protocol.UrlProtocol;

public final class ReportUrlConfig implements UrlProtocol {

    private static final String HOST = System.getProperty("cloud.api.base", "http://localhost:18421").replaceAll("/+$", "");

    private static final String PLUGIN_HOST = HOST + "/plugin";

    private volatile String reportDomain = HOST;

    @Override
    public void updateReportUrlDomain(String domain) {
        if (domain != null && !domain.isEmpty()) {
            reportDomain = domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
        }
    }

    @Override
    public String getPluginActionReportUrl() {
        return reportDomain + "/plugin/action";
    }

    @Override
    public String getPluginUpdateActionReportUrl() {
        return reportDomain + "/plugin/update/action";
    }

    /** One %s: the patch or package address of a version entry. */
    @Override
    public String getPluginUrlFormat() {
        return PLUGIN_HOST + "/%s";
    }

    /** One %s: the digest of the version request. */
    @Override
    public String getPluginVersionListUrl(String tenantKey) {
        return PLUGIN_HOST + "/version/" + tenantKey + "/%s.json";
    }

    @Override
    public String getDeviceDecodeWhiteListUrl(String tenantKey) {
        return PLUGIN_HOST + "/whitelist/" + tenantKey + ".json";
    }

    /** The same list from the report domain, tried once when the file host fails. */
    @Override
    public String getDeviceDecodeWhiteListRetryUrl(String tenantKey) {
        return reportDomain + "/whitelist/" + tenantKey + ".json";
    }
}
