/*
 * Defines string keys for event data and integer codes for plugin install and update steps. Each
 * install or update result code is its type base plus a fixed offset, so the hundreds digit tells
 * the step: 100-based codes for install and 200-based codes for update.
 */
package com.sytarix.gamesdk.constants;

public class WLEventConstants {

    /**
     * 事件类型 表明哪个步骤
     */
    public static final String TYPE = "wlcg_event_type";

    /**
     * 具体的动作
     */
    public static final String ACTION = "wlcg_event_action";

    /**
     * 保存状态码
     */
    public static final String CODE = "wlcg_event_code";

    /**
     * 保存信息
     */
    public static final String MSG = "wlcg_event_info";

    /**
     * Base for the install codes: CODE_INSTALL_SUCCESS is 100 + 10 = 110, CODE_INSTALL_FAIL is 120
     * and CODE_INSTALL_FAIL_RETRY is 121.
     */
    public static final int TYPE_INSTALL = 100;

    public static final int CODE_INSTALL_SUCCESS = TYPE_INSTALL + 10;
    public static final int CODE_INSTALL_FAIL = TYPE_INSTALL + 20;
    public static final int CODE_INSTALL_FAIL_RETRY = TYPE_INSTALL + 21;

    public static final int TYPE_UPDATE = 200;

    public static final int CODE_UPDATE_SUCCESS = TYPE_UPDATE + 10;
    public static final int CODE_UPDATE_FAIL = TYPE_UPDATE + 20;
    public static final int CODE_UPDATE_FAIL_SELF = TYPE_UPDATE + 21;

    public static final int CODE_UPDATE_SKIPED = TYPE_UPDATE + 25;

    /**
     * 重置成功
     */
    public static final int CODE_UPDATE_RESET_SUCCESS = TYPE_UPDATE + 33;
    /**
     * 重置失败
     */
    public static final int CODE_UPDATE_RESET_FAIL = TYPE_UPDATE + 34;
    public static final int CODE_UPDATE_FAIL_GRAY_UPDATE = TYPE_UPDATE + 40;

    /**
     * 增量更新相关
     */
    public static final int CODE_UPDATE_WITHPATCH_SUCCESS = TYPE_UPDATE + 60;
    /**
     * The patch update outcomes are 260, 270, 271, 272 and 273, from TYPE_UPDATE 200 plus offsets
     * 60 to 73.
     */
    public static final int CODE_UPDATE_WITHPATCH_FAIL = TYPE_UPDATE + 70;
    public static final int CODE_UPDATE_WITHPATCH_FAIL_TRYWHOLE = TYPE_UPDATE + 71;
    public static final int CODE_UPDATE_WITHPATCH_FAIL_TRYWHOLE_SUCCESS = TYPE_UPDATE + 72;
    public static final int CODE_UPDATE_WITHPATCH_FAIL_TRYWHOLE_FAIL = TYPE_UPDATE + 73;

    /**
     * 保存Application为null的异常信息
     */
    public static final int CODE_GAMEPLUGIN_APPLICATION_ISNULL = 6021;
    /**
     * 未调用sdkinit接口
     */
    public static final int CODE_NOT_CALL_SDKINIT = 6020;

    @Deprecated
    public static final String MIHOYO_CHANNEL = "mihoyo";

    /**
     * A plain literal, not built from a type base; its value 300 lies above the highest update
     * code, 273.
     */
    public static final int CODE_REPORT_PLUGIN_UPDATE_EVENT = 300;
}
