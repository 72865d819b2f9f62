package plugin.upgrade;

import model.UpdateResult;

public interface UpgradeListener {

    /**
     * 升级成功回调，包含不需要升级的情况
     * @param updateResult 升级结果
     */
    void onSuccess(UpdateResult updateResult);

    /**
     * 升级失败回调
     * @param updateResult 升级结果，即错误码，错误描述等
     */
    void onFailure(UpdateResult updateResult);
}
