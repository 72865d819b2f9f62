// Stand-in for the streaming SDK's contract of its report and update addresses (vendor plugin SDK,
// not rebuilt); net.ReportUrlConfig implements it.
package protocol;

public interface UrlProtocol {

    void updateReportUrlDomain(String domain);

    String getPluginActionReportUrl();

    String getPluginUpdateActionReportUrl();

    String getPluginUrlFormat();

    String getPluginVersionListUrl(String tenantKey);

    String getDeviceDecodeWhiteListUrl(String tenantKey);

    String getDeviceDecodeWhiteListRetryUrl(String tenantKey);
}
