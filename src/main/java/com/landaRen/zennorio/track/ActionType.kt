/*
 * Enumerates the tracked app and user events, pairing each numeric event code with the event name
 * string that goes with it. The codes fall into decimal bands (101 and up, 301 and up, 401 and up,
 * and 501). Constants are not declared in code order, so ordinal never matches actionId, and only
 * actionId or actionName should identify an event.
 */
package com.landaren.zennorio.track

/**
 * Every actionId and every actionName below is distinct, so a new constant needs a code that is
 * not yet used in any band.
 */
enum class ActionType(val actionId: Int, val actionName: String) {
    /**
     * 0x65 is 101 decimal, the first code of the band that holds app lifecycle, game session,
     * download and patch events.
     */
    REGISTER(0x65, "playerRegister"),//注册
    LOGIN(0x66, "playerAppLogin"),//登入
    LOGOUT(0x67, "playerAppLogout"),//登出
    FOREGROUND(0x68, "playerAppOpen"),//进前台
    BACKGROUND(0x69, "playerAppClose"),//进后台

    START_GAME(0x6A, "playerStartGame"),//游戏开始
    ENTER_GAME(0x6B, "playerEnterGame"),//进入游戏
    QUIT_GAME(0x6C, "playerQuitGame"),//退出游戏
    NET_STATE(0x6D, "playerNetState"),//网络状态

    PLAYER_START_GAME_FAILED(0x6E, "playerStartGameFailed"), //开始游戏失败
    PLAYER_ON_LINE(0x6F, "PlayerOnLine"), //上报服务器游戏在线状态
    /**
     * 0x7A is 122; the codes 0x70 to 0x79, which lie between it and 0x6F, are declared further
     * down.
     */
    PLAYER_ABTEST_INFO(0x7A, "playerABtestInfo"), //上报AB测试信息

    /**
     * 0x12D is 301, opening the band for settings, rewards and picture events, which runs to 0x134
     * (308).
     */
    GAME_BALL_SETTING(0x12D, "playerGameSetting"),//悬浮球设置

    PLAYER_SETTING_START(0x130, "playerSettingStart"), //上报游戏内设置开始事件

    PLAYER_SETTING_CLICK(0x134, "playerSettingClick"), //上报游戏内设置点击事件

    /**
     * 0x12E (302) is declared after 0x134, one case where declaration order differs from code
     * order.
     */
    PLAYER_GET_REWARD(0x12E, "playerGetReward"),//获取奖励

    /**
     * 0x191 is 401, the start of the band for speed tests, queueing, notices and later in-game
     * events, which reaches 0x1C2 (450).
     */
    PLAYER_SPEED_TEST(0x191, "playerSpeedTest"),//测速


    PLAYER_IN_LINE(0x192, "playerInLine"),//排队中

    PLAYER_LEFT_LINE(0x193, "playerLeftLine"),//离开排队

    RE_SPEED_TEST(0x194, "playerReSpeedTest"),//重新测速

    IS_CONTINUE_GAME(0x195, "playerIsContinueGame"),//是否继续游戏

    TIME_OUT_CHOICE(0x196, "playerTimeOutChoice"),//超时选择信息

    NET_OUT_CHOICE(0x197, "playerNetOutChoice"),//断网选择信息

    UPDATE_SHOW(0x198, "playerUpdateShow"),//展示更新

    UPDATE_FAILED(0x199, "playerUpdateFailed"),//更新失败

    PLAYER_RECHARGE(0x19C, "playerRecharge"),//充值信息

    /**
     * 0x70 to 0x72 are 112 to 114 and belong to the first band, even though they are placed here.
     */
    DOWNLOAD_START(0x70, "playerDownloadStart"),//开始下载

    DOWNLOAD_FINISH(0x71, "playerDownloadFinish"),//完成下载

    INSTALL_FINISH(0x72, "playerInstallFinish"),//安装完成

    MOBILE_SETTING_INFO_CHANGE(0x74, "playerMobileSettingInfoChange"),//切换分辨率

    NODE_CHOICE_START(0x19A, "playerNodeChoiceStart"),//网络节点选择开始

    NODE_CHOICE_END(0x19B, "playerNodeChoiceEnd"),//网络节点选择结束

    /**
     * 0x1F5 is 501, the only code in its band.
     */
    IN_GAME_BANNER(0x1F5, "playerIngameBanner"),//高额图推荐弹窗

    COST_NOTICE_START(0x19D, "playerCostNoticeStart"),//计费提醒浮窗开始

    COST_NOTICE_END(0x19E, "playerCostNoticeEnd"),//计费提醒浮窗结束

    NETWORK_NOTICE_START(0x19F, "playerNetworkNoticeStart"),//网络提醒浮窗开始

    NETWORK_NOTICE_END(0x1A0, "playerNetworkNoticeEnd"),//网络提醒浮窗结束

    BLACK_PAGE_START(0x1A2, "playerBlackPageStart"),//设备黑页开始

    BLACK_PAGE_END(0x1A3, "playerBlackPageEnd"),//设备黑页结束

    PICTURE_DOWNLOAD_END(0x131, "pictureDownloadEnd"),//图片下载结束

    PICTURE_DOWNLOAD_START(0x132, "pictureDownloadStart"),//图片下载开始

    PLAYER_IN_LINE_INFO_PAGE_START(0x1A4, "playerInLineInfoPageStart"),

    PLAYER_IN_LINE_INFO_PAGE_END(0x1A5, "playerInLineInfoPageEnd"),

    PLAYER_IN_LINE_FLOAT_VIEW_PAGE_START(0x1A6, "playerInLineFloatViewPageStart"),

    PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END(0x1A7, "playerInLineFloatViewPageEnd"),

    PLAYER_IN_LINE_INFO_CLICK(0x1A8, "playerInLineInfoClick"),

    PLAYER_PC_SCAN_LOGIN_CLICK(0x1AB, "playerPCScanLoginClick"),

    PLAYER_SETTING_INFO_SUMMARY(0x1AC, "playerSettingInfoSummary"),


    PICTURE_SAVE_END(0x133, "pictureSaveEnd"),
    PLAYER_NO_ACTION_START(0x1AD, "playerNoActionStart"), //排队无操作出流程一次性窗口弹出时
    PLAYER_NO_ACTION_END(0x1AE, "playerNoActionEnd"), //排队无操作出流程点击框后
    PLAYER_NO_ACTION_OUT_KNOCK_WINDOW(0x1AF, "playerNoActionOutKnockWindow"), //排队无操作超过敲窗时间出锁定流程

    PLAYER_MI_COIN_LINE_CHOOSE(0x1B2, "playerMiCoinLineChoose"), //米币/排队时长选择更改后

    PLAYER_NET_TYPE_CUSTOMIZE(0x1B3, "playerNetTypeCustomize"), //游戏内切换网络类型成功后

    PLAYER_PIC_QUALITY_STRENGTHEN_FIRST_SHOW(0x1B4, "playerPicQualityStrengthenFirstShow"), //游戏内首次出画质增强弹窗

    PLAYER_ACCELERATE_QUEUE_CONFIRM(0x1B7, "playerAccelerateQueueConfirm"), //排队中确认加速队列

    PLAYER_NO_GAME_ACTION_START(0x1B8, "playerNoGameActionStart"), //排队无操作弹窗开始，区分否游戏内

    PLAYER_NO_GAME_ACTION_END(0x1B9, "playerNoGameActionEnd"), //排队无操作弹窗结束，区分否游戏内
    PLAYER_RECHARGE_CLICK(0x1BA, "playerRechargeClick"), //点击充值按钮


    /**
     * 0x76 to 0x79 are 118 to 121, filling part of the gap below 0x7A.
     */
    PLAYER_PATCH_DOWNLOAD_START(0x76, "playerPatchDownloadStart"),//补丁开始下载

    PLAYER_PATCH_DOWNLOAD_END(0x77, "playerPatchDownloadEnd"),//补丁下载完成

    PLAYER_PATCH_INSTALL_START(0x78, "playerPatchInstallStart"),//补丁开始安装

    PLAYER_PATCH_INSTALL_END(0x79, "playerPatchInstallEnd"),//补丁安装完成

    PLAYER_FRONT_PAGE_BUTTON_CLICK(0x1B5, "playerFrontPageButtonClick"),//点击首页按钮

    PLAYER_QUEUE_ACTION(0x1BC, "playerQueueAction"),//模拟玩家排队
    /**
     * Casing of actionName is not uniform (CaSDKErrorCode, PlayerOnLine), so any match on the name
     * string has to use it exactly as written.
     */
    CA_SDK_ERROR_CODE(0x1BD, "CaSDKErrorCode"),//云手机内部安卓异常error code

    PLAYER_REGION_CHOICE_END(0x1BE, "playerRegionChoiceEnd"),//节点选择结束事件（选完大区即刻打点）

    PLAYER_AREA_INIT(0x1BF, "playerAreaInit"),//uid 获取大大区信息事件

    IMAGE_QUALITY_SWITCH(0x1C0, "playerImageQualitySwitch"),//游戏内切换画质模式

    RICH_TAP_ALERT_CLOSE(0x1C1, "playerRichTapAlertClose"),//振动引导弹窗关闭

    GAME_PAD_TIPS(0x1C2, "gamePadTips"),//首次使用手柄引导弹窗

}
