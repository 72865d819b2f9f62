/*
 * Describes one plugin or service package offered for update and orders such entries for
 * selection. getPluginPatchInfo reads a base and target version from a patch service name,
 * getPluginVersionFromName reads a version from the package name, and compareTo combines these
 * with the version field to rank entries. Entries of the reset-to-base type sort first, then
 * larger version jumps, then larger times values. The class is marked deprecated.
 */
package com.sytarix.gamesdk.entity;

import android.graphics.Point;
import android.text.TextUtils;

import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;

@Deprecated
public class PluginVersionBean implements Comparable<PluginVersionBean> {

    private String androidVersion;

    private String appPackName;// 应用包名

    private int bannerDay;
    private String bannerMsg; // 提示的内容
    private int bannerNum;
    private int bannerStatus;
    private String deviceId;// 设备号

    private String env; //渠道环境

    private String equipment; // 渠道
    private String id;
    private String model;
    private String packageAddress; // 插件的下载地址
    private int packageLen;
    private String packageMd5;
    private String packageName; // 插件文件名称 包含版本号
    private String serviceAddress; // 服务的下载地址
    private int serviceLen; // 服务包的大小
    private String serviceMd5;// 服务md5
    private String serviceName; // 服务的文件名称
    private int status;
    private String systemType;
    private String tenantId;// 租户号
    private long times;// 该数据插入的时间
    private int type;
    private String version;

    public String getAndroidVersion() {
        return androidVersion == null ? "" : androidVersion;
    }

    /**
     * Unlike androidVersion, deviceId, equipment, id, model and the service getters, this getter
     * and those for bannerMsg, env, packageAddress, packageMd5, packageName, systemType, tenantId
     * and version return the field as stored, so null can come back.
     */
    public String getAppPackName() {
        return appPackName;
    }

    public int getBannerDay() {
        return bannerDay;
    }

    public String getBannerMsg() {
        return bannerMsg;
    }

    public int getBannerNum() {
        return bannerNum;
    }

    public int getBannerStatus() {
        return bannerStatus;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public String getEnv() {
        return env;
    }

    public String getEquipment() {
        return equipment == null ? "" : equipment;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public String getPackageAddress() {
        return packageAddress;
    }

    public int getPackageLen() {
        return packageLen;
    }

    public String getPackageMd5() {
        return packageMd5;
    }

    /**
     * May return null; getPluginVersionFromName tests it with TextUtils.isEmpty, which treats null
     * and empty alike.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取插件的补丁信息
     * eg: xxx_pluginPatch_1822_to_1823.so
     *
     * @return 为null or x:插件的基准版本号  y:插件的目标版本号
     */
    public Point getPluginPatchInfo() {
        // getServiceName never returns null, so the emptiness test only has to catch an unset or
        // empty name.
        String serviceName = getServiceName();
        if (TextUtils.isEmpty(serviceName)) {
            return null;
        }
        String minTag = "_pluginPatch_";
        String maxTag = "_to_";
        // Both tags are searched from the end, so with the documented name
        // xxx_pluginPatch_1822_to_1823.so the text between the end of _pluginPatch_ and the start
        // of _to_ is 1822.
        int patchTagIndex = serviceName.lastIndexOf(minTag);
        int toTagIndex = serviceName.lastIndexOf(maxTag);
        // A missing tag, or _to_ appearing before _pluginPatch_, means the name is not a patch
        // name.
        if (patchTagIndex == -1 || toTagIndex == -1 || (patchTagIndex > toTagIndex)) {
            return null;
        }
        int baseVersion = -1;
        try {
            // A parse failure leaves baseVersion at -1. That value and any parsed negative number
            // both return null.
            baseVersion = Integer.parseInt(serviceName.substring(patchTagIndex + minTag.length(), toTagIndex));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (baseVersion < 0) {
            return null;
        }
        int targetVersion = -1;
        minTag = "_";
        maxTag = ".";
        // The target is read between the last underscore and the last dot; in the example the last
        // underscore is the one closing _to_, giving 1823 from 1823.so, so the result is
        // Point(1822, 1823).
        int underscoreIndex = serviceName.lastIndexOf(minTag);
        int dotIndex = serviceName.lastIndexOf(maxTag);
        if (underscoreIndex == -1 || dotIndex == -1 || (underscoreIndex > dotIndex)) {
            return null;
        }
        try {
            targetVersion = Integer.parseInt(serviceName.substring(underscoreIndex + minTag.length(), dotIndex));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A failed parse leaves targetVersion at -1, and a parsed negative number is rejected the
        // same way.
        if (targetVersion < 0) {
            return null;
        }
        // Point serves here as a pair of ints: x holds the base version and y the target version.
        return new Point(baseVersion, targetVersion);
    }

    /**
     * gamePlugin_2029.so
     * 有可能是补丁版本的  eg:gamePlugin_3542_to_3544.so
     *
     * @return -1:插件名称为空 -2:找不到版本标记 -3:插件为非法数字 其他表示解析出的版本号
     */
    public int getPluginVersionFromName() {
        int pluginVerNum = 0;
        int underscoreIndex;

        String packageName = getPackageName();
        // The codes -1, -2 and -3 are all negative, so callers such as compareTo can reject them
        // with a >= 0 test.
        if (TextUtils.isEmpty(packageName)) {
            pluginVerNum = -1;
            return pluginVerNum;
        }
        // Searching from the end makes a patch-style name like gamePlugin_3542_to_3544.so yield
        // its target 3544, while gamePlugin_2029.so yields 2029.
        underscoreIndex = packageName.lastIndexOf("_");
        int dotIndex = packageName.lastIndexOf(".");
        if (underscoreIndex == -1 || dotIndex == -1 || (underscoreIndex > dotIndex)) {
            pluginVerNum = -2;
            return pluginVerNum;
        }
        try {
            pluginVerNum = Integer.parseInt(packageName.substring(underscoreIndex + 1, dotIndex));
        } catch (NumberFormatException e) {
            // Any text between the underscore and the dot that is not an int, including an empty
            // span such as in gamePlugin_.so, ends here with -3.
            pluginVerNum = -3;
            e.printStackTrace();
        }
        return pluginVerNum;
    }

    public String getServiceAddress() {
        return serviceAddress == null ? "" : serviceAddress;
    }

    public int getServiceLen() {
        return serviceLen;
    }

    public String getServiceMd5() {
        return serviceMd5 == null ? "" : serviceMd5;
    }

    public String getServiceName() {
        return serviceName == null ? "" : serviceName;
    }

    public int getStatus() {
        return status;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getTimes() {
        return times;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public void setBannerDay(int bannerDay) {
        this.bannerDay = bannerDay;
    }

    public void setBannerMsg(String bannerMsg) {
        this.bannerMsg = bannerMsg;
    }

    public void setBannerNum(int bannerNum) {
        this.bannerNum = bannerNum;
    }

    public void setBannerStatus(int bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPackageAddress(String packageAddress) {
        this.packageAddress = packageAddress;
    }

    public void setPackageLen(int packageLen) {
        this.packageLen = packageLen;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public void setServiceLen(int serviceLen) {
        this.serviceLen = serviceLen;
    }

    public void setServiceMd5(String serviceMd5) {
        this.serviceMd5 = serviceMd5;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int compareTo(PluginVersionBean pluginVersionRsp) {
        if (pluginVersionRsp == null) {
            return -1;
        }
        // 重置为基础版本的排在前面
        if (getType() == PluginUpdateTypeEnum.RESET2BASEVERSION.value && pluginVersionRsp.getType() != PluginUpdateTypeEnum.RESET2BASEVERSION.value) {
            return -1;
        } else if (getType() != PluginUpdateTypeEnum.RESET2BASEVERSION.value && pluginVersionRsp.getType() == PluginUpdateTypeEnum.RESET2BASEVERSION.value) {
            return 1;
        }
        // Each side gets a version jump: for a patch entry it is target minus base, otherwise it
        // is the package-name version minus the parsed version field; when either number is
        // unusable the jump stays 0.
        int targetDiffVer = 0;
        int sourceDiffVer = 0;
        Point pluginPatchInfo = getPluginPatchInfo();
        if (pluginPatchInfo != null) {
            sourceDiffVer = pluginPatchInfo.y - pluginPatchInfo.x;
        } else {
            int pluginVersionFromName = getPluginVersionFromName();
            int installCode = -1;
            try {
                // getVersion can return null or non-numeric text; Integer.parseInt throws
                // NumberFormatException for both, leaving installCode at -1 and the jump at 0.
                installCode = Integer.parseInt(getVersion());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // installCode must be above 0 and the name version at least 0; a name version of 1825
            // with version "1822" gives a jump of 3.
            if (pluginVersionFromName >= 0 && installCode > 0) {
                sourceDiffVer = pluginVersionFromName - installCode;
            }
        }
        Point pluginPatchInfoTarget = pluginVersionRsp.getPluginPatchInfo();
        if (pluginPatchInfoTarget != null) {
            targetDiffVer = pluginPatchInfoTarget.y - pluginPatchInfoTarget.x;
        } else {
            int sourceVer = pluginVersionRsp.getPluginVersionFromName();
            int installCode = -1;
            try {
                installCode = Integer.parseInt(pluginVersionRsp.getVersion());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (sourceVer >= 0 && installCode > 0) {
                targetDiffVer = sourceVer - installCode;
            }
        }
        // Subtracting this entry's jump from the other's sorts larger jumps first: this patch 1822
        // to 1823 (jump 1) against another entry with jump 3 gives 3 - 1 = 2, so this entry sorts
        // after it.
        int result = targetDiffVer - sourceDiffVer;
        if (result == 0) {
            // Equal jumps fall back to times with the arguments swapped, so the entry with the
            // larger times value sorts first.
            return Long.compare(pluginVersionRsp.getTimes(), this.getTimes());
        }
        return result;
    }
}
