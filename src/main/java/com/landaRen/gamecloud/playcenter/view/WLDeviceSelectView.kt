/*
 * Shows a settings panel in which each row holds one connection or launch value, starting from
 * CloudConfig.params(), and lets the user change it through list and input dialogs. Each row's
 * text is its label resource followed by the value, and that text is the only place the panel
 * keeps its state. Tapping a row opens a list dialog of that row's companion array. The array's
 * last entry, in the arrays that end with a custom entry, opens an input dialog for free text. The
 * confirm button strips each label back off, writes FPS to CloudConfig, passes the rest to the
 * registered callback and hides the panel.
 */
package com.landaren.gamecloud.playcenter.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import common.ContextHolder
import common.buildInputDialog
import common.buildListDialog
import common.click
import res.R
import settings.CloudConfig
import ui.ToastHelper
import util.resString

/**
 * A LinearLayout that holds one inflated child layout filling it. Every value it reports is parsed
 * back from the row TextViews, so changing a label resource or the "label + value" text format
 * changes what the confirm button hands on.
 */
class WLDeviceSelectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(
    context, attrs, defStyleAttr
) {

    /**
     * Inflated with no parent, so it gets no layout params from a root; the init block sets
     * MATCH_PARENT params before adding it to this view.
     */
    var view: View = LayoutInflater.from(context).inflate(
        R.layout.wl_device_select_layout, null, false
    )

    /**
     * The lint suppression covers building TextView text by string concatenation, which every
     * option listener here does.
     */
    @SuppressLint("SetTextI18n")
    inner class IpClickListener : () -> Unit {
        override fun invoke() {
            // The options come straight from ipOptions. The selected index goes to
            // IpOptionSelectListener, and the index order must match the array order.
            buildListDialog(ContextHolder.instance.context, ipOptions, onSelect = IpOptionSelectListener()).apply {
                val dialog = this?.create()
                // The builder is nullable, so when it is null nothing is created or shown. The
                // window type lets the dialog show as an overlay: API 26 and up use
                // TYPE_APPLICATION_OVERLAY and older versions use TYPE_SYSTEM_ALERT. Every dialog
                // in this class repeats this block.
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class IpOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                // The last index is the custom entry. With the 12 IP options, index 11 opens a
                // text input and indexes 0 to 10 write the listed value directly.
                if (index == ipOptions.size - 1) {
                    // The input dialog gets a single field label, so it[0] is that field's text.
                    // It is written without any check, so an empty entry leaves only the label.
                    buildInputDialog(ContextHolder.instance.context, arrayOf("自定义")) {
                        view.findViewById<TextView>(R.id.tv_ip).text =
                            "${resString(R.string.ip)}${it[0]}"
                    }.apply {
                        val dialog = this?.create()
                        dialog?.window?.setType(
                            if(Build.VERSION.SDK_INT < 26){
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                            }else{
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            }
                        )
                        dialog?.show()
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_ip).text =
                        "${resString(R.string.ip)}${ipOptions[index]}"
                }
            }
        }
    }

    /**
     * Unlike the other row listeners, this one takes a Context, which it uses only for the toast
     * shown when a custom port is not a number.
     */
    @SuppressLint("SetTextI18n")
    inner class PortClickListener(private val context: Context) : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, portOptions, onSelect = PortOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class PortOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                if (index == portOptions.size - 1) {
                    buildInputDialog(ContextHolder.instance.context, arrayOf("自定义")) {
                        // The toInt call only checks the input; its result is discarded. If "9010"
                        // is typed, the text becomes label plus "9010". If "abc" is typed, a toast
                        // appears and the row keeps its previous value.
                        try {
                            it[0].toInt()
                            view.findViewById<TextView>(R.id.tv_port).text =
                                "${resString(R.string.port)}${it[0]}"
                        } catch (e: Exception) {
                            ToastHelper.show(context, "请输入数字")
                        }
                    }.apply {
                        val dialog = this?.create()
                        dialog?.window?.setType(
                            if(Build.VERSION.SDK_INT < 26){
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                            }else{
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            }
                        )
                        dialog?.show()
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_port).text =
                        "${resString(R.string.port)}${portOptions[index]}"
                }

            }
        }
    }

    /**
     * Works like the IP row, but for the configuration path: listed paths are written as they
     * stand, and the last entry asks for free text.
     */
    @SuppressLint("SetTextI18n")
    inner class CfgPathClickListener : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, cfgPathOptions, onSelect = CfgPathOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class CfgPathOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                if (index == cfgPathOptions.size - 1) {
                    buildInputDialog(ContextHolder.instance.context, arrayOf("自定义")) {
                        view.findViewById<TextView>(R.id.tv_cfg_path).text =
                            "${resString(R.string.cfgpath)}${it[0]}"
                    }.apply {
                        val dialog = this?.create()
                        dialog?.window?.setType(
                            if(Build.VERSION.SDK_INT < 26){
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                            }else{
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            }
                        )
                        dialog?.show()
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_cfg_path).text =
                        "${resString(R.string.cfgpath)}${cfgPathOptions[index]}"
                }
            }
        }
    }

    /**
     * Works like the IP row, for the game path. Here the input builder is kept in a local variable
     * before the same create-and-show steps run.
     */
    @SuppressLint("SetTextI18n")
    inner class GamePathClickListener : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, gamePathOptions, onSelect = GamePathOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class GamePathOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                if (index == gamePathOptions.size - 1) {
                    val builder = buildInputDialog(ContextHolder.instance.context, arrayOf("自定义")) {
                        view.findViewById<TextView>(R.id.tv_game_path).text =
                            "${resString(R.string.gamepath)}${it[0]}"
                    }
                    builder.apply {
                        val dialog = this?.create()
                        dialog?.window?.setType(
                            if(Build.VERSION.SDK_INT < 26){
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                            }else{
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            }
                        )
                        dialog?.show()
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_game_path).text =
                        "${resString(R.string.gamepath)}${gamePathOptions[index]}"
                }
            }
        }
    }

    /**
     * The environment row has no custom entry, so every index maps directly to one of the three
     * envOptions.
     */
    @SuppressLint("SetTextI18n")
    inner class EnvClickListener : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, envOptions, onSelect = EnvOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class EnvOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                // The text shows the option name, not its number. The confirm button turns it back
                // into a 1-based number by looking it up in envOptions.
                view.findViewById<TextView>(R.id.tv_wl_env).text =
                    "${resString(R.string.wl_env)}${envOptions[index]}"
            }
        }
    }

    /**
     * The FPS row mirrors the IP row. The confirm button is the only place that parses this value
     * as a number.
     */
    @SuppressLint("SetTextI18n")
    inner class FpsClickListener : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, fpsOptions, onSelect = FpsOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class FpsOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                if (index == fpsOptions.size - 1) {
                    buildInputDialog(ContextHolder.instance.context, arrayOf("自定义")) {
                        view.findViewById<TextView>(R.id.tv_fps).text =
                            "${resString(R.string.fps)}${it[0]}"
                    }.apply {
                        val dialog = this?.create()
                        dialog?.window?.setType(
                            if(Build.VERSION.SDK_INT < 26){
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                            }else{
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            }
                        )
                        dialog?.show()
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_fps).text =
                        "${resString(R.string.fps)}${fpsOptions[index]}"
                }
            }
        }
    }

    /**
     * The game ID list has a single entry and no custom entry, so choosing from it always writes
     * that one value.
     */
    @SuppressLint("SetTextI18n")
    inner class GameIdClickListener : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, gameIdOptions, onSelect = GameIdOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class GameIdOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                view.findViewById<TextView>(R.id.tv_game_id).text =
                    "${resString(R.string.game_id)}${gameIdOptions[index]}"
            }
        }
    }

    /**
     * The connect type row stores the option name. The confirm button sends on its 0-based
     * position in connectTypeOptions.
     */
    @SuppressLint("SetTextI18n")
    inner class ConnectTypeClickListener : () -> Unit {
        override fun invoke() {
            buildListDialog(ContextHolder.instance.context, connectTypeOptions, onSelect = ConnectTypeOptionSelectListener()).apply {
                val dialog = this?.create()
                dialog?.window?.setType(
                    if(Build.VERSION.SDK_INT < 26){
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }else{
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    }
                )
                dialog?.show()
            }
        }

        inner class ConnectTypeOptionSelectListener : (Int) -> Unit {
            override fun invoke(index: Int) {
                view.findViewById<TextView>(R.id.tv_connect_type).text =
                    "${resString(R.string.connect_type)}${connectTypeOptions[index]}"
            }
        }
    }

    /**
     * These arrays are shared by every instance. Both the select listeners and the confirm button
     * index into them, so reordering an array changes the meaning of stored indexes.
     */
    companion object{
        /**
         * Any custom check compares against size - 1, so a new listed IP must be added before the
         * last entry.
         */
        val ipOptions = arrayOf(
            "10.0.21.122",
            "10.0.37.4",
            "10.0.37.5",
            "10.10.83.46",
            "10.0.37.7",
            "10.0.37.8",
            "203.0.113.1",
            "203.0.113.2",
            "203.0.113.3",
            "203.0.113.4",
            "203.0.113.5",
            "自定义")
        val portOptions = arrayOf(
            "9000",
            "9001",
            "9002",
            "9003",
            "9004",
            "9005",
            "自定义")
        val cfgPathOptions = arrayOf(
            "D:\\gamecfg",
            "M:\\gamecfg",
            "自定义")
        val gamePathOptions = arrayOf(
            "D:\\YuanShenCloud",
            "M:\\YuanShenCloud",
            "D:\\1.2-1381903_1.2_dev-1392096_ZennoRio",
            "D:\\DemoBuild",
            "D:\\1.2-1381903_1.2_dev-1387852_ZennoRio(1)",
            "自定义")
        /**
         * The position in this array plus one is the environment number used by CloudConfig's
         * "wlEnv" and by the callback. For example, a stored "2" shows envOptions[1].
         */
        val envOptions = arrayOf(
            "正式",
            "预发",
            "测试")
        val fpsOptions = arrayOf(
            "60",
            "45",
            "自定义")
        val gameIdOptions = arrayOf(
            "YOUR_GAME_ID"
        )
        /**
         * The callback receives the position here: 0 for the first entry and 1 for the second. The
         * init block indexes the same array with params()["connectType"].
         */
        val connectTypeOptions = arrayOf(
            "TCP",
            "UDP"
        )
    }
    /**
     * The child view is added first, so every findViewById below searches the inflated layout.
     */
    init {
        val layoutParams = LayoutParams(-1, -1)
        view.layoutParams = layoutParams
        this.addView(view)
        // step 1 填充数据
        val instance = CloudConfig
        // step 2 赋值到界面
        view.findViewById<TextView>(R.id.tv_port).text =
            "${resString(R.string.port)}${instance.params()["port"]}"
        view.findViewById<TextView>(R.id.tv_cfg_path).text =
            "${resString(R.string.cfgpath)}${instance.params()["cf"]}"
        view.findViewById<TextView>(R.id.tv_game_path).text =
            "${resString(R.string.gamepath)}${instance.params()["gamePath"]}"
        // "wlEnv" is read as text, parsed, and reduced by one to pick the display name. A stored
        // value of 1 shows envOptions[0].
        view.findViewById<TextView>(R.id.tv_wl_env).text =
            "${resString(R.string.wl_env)}${envOptions[ instance.params()["wlEnv"].toString().toInt() - 1]}"
        view.findViewById<TextView>(R.id.tv_game_id).text =
            "${resString(R.string.game_id)}${instance.params()["gameId"]}"
        // The FPS row always starts at the first fpsOptions entry, whatever FPS CloudConfig
        // already holds.
        view.findViewById<TextView>(R.id.tv_fps).text =
            "${resString(R.string.fps)}${fpsOptions[0]}"
        // "connectType" is cast to Int and used as a 0-based index into connectTypeOptions.
        view.findViewById<TextView>(R.id.tv_connect_type).text =
            "${resString(R.string.connect_type)}${connectTypeOptions[instance.params()["connectType"] as Int]}"
        view.findViewById<TextView>(R.id.tv_ip).text =
            "${resString(R.string.ip)}${instance.params()["ip"]}"
        // step 3 设置点击事件
        view.findViewById<TextView>(R.id.tv_ip).click(IpClickListener())
        view.findViewById<TextView>(R.id.tv_port).click(PortClickListener(context))
        view.findViewById<TextView>(R.id.tv_cfg_path).click(CfgPathClickListener())
        view.findViewById<TextView>(R.id.tv_game_path).click(GamePathClickListener())
        view.findViewById<TextView>(R.id.tv_wl_env).click(EnvClickListener())
        view.findViewById<TextView>(R.id.tv_fps).click(FpsClickListener())
        view.findViewById<TextView>(R.id.tv_game_id).click(GameIdClickListener())
        view.findViewById<TextView>(R.id.tv_connect_type).click(ConnectTypeClickListener())
        // 设置确认按钮
        view.findViewById<Button>(R.id.bt_ensure).click {
            // Removing the label's length recovers the value. An empty remainder gives port 0, and
            // any other text goes through toInt.
            val port = view.findViewById<TextView>(R.id.tv_port).text.toString()
                .substring(resString(R.string.port).length).run {
                    if (TextUtils.isEmpty(this)) 0
                    else this.toInt()
                }
            // FPS is written to CloudConfig before the callback runs, and it is written even when
            // no callback is set. Text after the label that is not an Int shows a toast and keeps
            // the view open.
            val fps = view.findViewById<TextView>(R.id.tv_fps).text.toString()
                .substring(resString(R.string.fps).length).toIntOrNull()
            if (fps == null) {
                ToastHelper.show(context, "请输入数字")
                return@click
            }
            CloudConfig.setFps(
                fps
            )

            // The callback is read only when the button is pressed, so setSelectCallback can be
            // called at any time before that. The environment is sent as the text of indexOf + 1,
            // so a name missing from envOptions gives "0". A connect type name missing from its
            // array gives -1.
            selectCallback?.let {
                it(
                    view.findViewById<TextView>(R.id.tv_ip).text.toString()
                        .substring(resString(R.string.ip).length),
                    port,
                    view.findViewById<TextView>(R.id.tv_cfg_path).text.toString()
                        .substring(resString(R.string.cfgpath).length),
                    view.findViewById<TextView>(R.id.tv_game_path).text.toString()
                        .substring(resString(R.string.gamepath).length),
                    "${envOptions.indexOf(view.findViewById<TextView>(R.id.tv_wl_env).text.toString()
                            .substring(resString(R.string.wl_env).length)) + 1}",
                    view.findViewById<TextView>(R.id.tv_game_id).text.toString()
                        .substring(resString(R.string.game_id).length),
                    connectTypeOptions.indexOf(view.findViewById<TextView>(R.id.tv_connect_type).text.toString()
                        .substring(resString(R.string.connect_type).length))
                )
            }
            // The panel hides itself after the callback returns. Hiding does not clear any row
            // text.
            visibility = GONE
        }
    }

    /**
     * This is declared after the init block, but init only captures it inside the button lambda,
     * so the null default is set before any click can read it.
     */
    private var selectCallback: ((ip: String,
                                  port: Int,
                                  cfgPath: String,
                                  gamePath: String,
                                  wlenv: String,
                                  gameId: String,
                                  connectType: Int) -> Unit)? = null

    /**
     * Replaces any earlier callback; only one listener receives the confirmed values.
     */
    fun setSelectCallback(callback: (ip: String,
                                     port: Int,
                                     cfgPath: String,
                                     gamePath: String,
                                     wlenv: String,
                                     gameId: String,
                                     connectType: Int) -> Unit) {
        selectCallback = callback
    }
}
