/*
 * Routes named calls into AccountModule. invoke handles calls whose results come back later
 * through a DefaultInvokeCallback tied to the caller's index. invokeReturn handles queries and
 * returns their answer directly as a string. Both first parse params into a JSON object, then
 * choose an AccountModule method by functionName, passing either single fields from that object or
 * the raw params text. The object keeps no state between calls.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import org.json.JSONObject

@ComboDispatcher(dispatchPath = "login", moduleName = "account-mdk-cn")
object AccountModuleDispatcher : IComboDispatcher {

    /**
     * Every callback created here carries index, the function name and the path login, which
     * matches the dispatchPath above. Branches such as create_role, set_server_id, set_account,
     * close_user_center, scan_code, level_up and open_forum create no callback, so this method
     * never replies to index for them.
     */
    override fun invoke(functionName: String, params: String?, index: Int) {
        // Null params become an empty string, which JSONObject rejects, so null, empty or
        // malformed input all fall back to an empty object. For any missing key, optString then
        // yields an empty string and optInt yields zero.
        val paramsObject = try {
            JSONObject(params ?: "")
        } catch (throwable: Exception) {
            JSONObject()
        }
        // Inside with, optString and optInt read from paramsObject. Branches that pass params ?:
        // "" get the unparsed text instead, so they still receive the input even when it is not
        // valid JSON.
        with(paramsObject) {
            // An unknown functionName is answered with code -10 only when index is zero or more; a
            // negative index gets no reply. Example: functionName foo with index 3 produces
            // callback(-10, "no such method: foo found in combo.").
            when (functionName) {
                "init" -> AccountModule.realInitForInvoke(DefaultInvokeCallback(index, "init", "login"))
                "get_price_tier" -> AccountModule.getPriceTierForInvoke(params ?: "",
                    DefaultInvokeCallback(index, "get_price_tier", "login")
                )
                "list_goods" -> AccountModule.getListGoodsForInvoke(
                        optString("auth_key"),
                        optString("auth_version"),
                        optString("currency"),
                        optString("goods_id_list"),
                        optString("goods_type_list"),
                        DefaultInvokeCallback(index, "list_goods", "login")
                )
                "get_product_list" -> AccountModule.getProductListForInvoke(optString("currency"), optString("data"),
                    DefaultInvokeCallback(index, "get_product_list", "login")
                )
                "login" -> AccountModule.loginForInvoke(DefaultInvokeCallback(index, "login", "login"))
                "exit" -> AccountModule.exitForInvoke(DefaultInvokeCallback(index, "exit", "login"))
                "switch_role" -> AccountModule.switchRoleForInvoke(DefaultInvokeCallback(index, "switch_role", "login"))
                "pay" -> AccountModule.payForInvoke(
                        optInt("amount"),
                        optString("product_id"),
                        optString("currency"),
                        optString("product_name"),
                        optString("product_desc"),
                        optString("expend"),
                        optString("order_id"),
                        optString("notify_url"),
                        optString("price_tier"),
                        optString("goods_plat"),
                        optString("biz_meta"),
                        DefaultInvokeCallback(index, "pay", "login")
                )
                "bind" -> AccountModule.guestBindPhoneForInvoke(DefaultInvokeCallback(index, "bind", "login"))
                "will_enter_game" -> AccountModule.willEnterGameForInvoke(
                        params ?: "",
                        DefaultInvokeCallback(index, "will_enter_game", "login")
                )
                "enter_game" -> AccountModule.enterGameForInvoke(params ?: "",
                    DefaultInvokeCallback(index, "enter_game", "login")
                )
                "logout_without_confirm" -> AccountModule.logoutWithoutConfirmForInvoke(
                        DefaultInvokeCallback(index, "logout_without_confirm", "login")
                )
                "logout" -> AccountModule.logoutForInvoke(DefaultInvokeCallback(index, "logout", "login"))
                "create_role" -> AccountModule.createRoleForInvoke(params ?: "")
                "set_server_id" -> AccountModule.setServerIdForInvoke(params ?: "")
                "set_account" -> AccountModule.setAccount(
                    optString("uid"),
                    optString("token"),
                    optString("account")
                )
                "bind_real_name" -> AccountModule.bindRealNameForInvoke(DefaultInvokeCallback(index, "bind_real_name", "login"))
                "bind_email" -> AccountModule.bindEmailForInvoke(DefaultInvokeCallback(index, "bind_email", "login"))
                "bind_mobile" -> AccountModule.bindMobileForInvoke(DefaultInvokeCallback(index, "bind_mobile", "login"))
                "verify_email" -> AccountModule.verifyEmailForInvoke(DefaultInvokeCallback(index, "verify_email", "login"))
                "open_user_center" -> AccountModule.openUserCenterForInvoke(
                        DefaultInvokeCallback(index, "open_user_center", "login")
                )
                "close_user_center" -> AccountModule.closeUserCenter()
                "open_url_with_login_status" -> AccountModule.openUrlWithLoginStatusForInvoke(
                    optString("url"),
                    optString("actionType")
                )
                "scan_code" -> AccountModule.openScanCode(params ?: "")
                "open_forum" -> AccountModule.openForum()
                "open_personal_info" -> AccountModule.openPersonalInfo()
                "level_up" -> AccountModule.levelUpForInvoke(params ?: "")
                "open_customer_service" -> AccountModule.openCustomerService()
                else -> if (index >= 0) DefaultInvokeCallback(index, "", "").callback(-10, "no such method: $functionName found in combo.") }
        }
    }

    /**
     * Each answer is returned as its toString text, for example true or false for a Boolean.
     */
    override fun invokeReturn(functionName: String, params: String?): String {
        val paramsObject = try {
            JSONObject(params ?: "")
        } catch (throwable: Exception) {
            JSONObject()
        }
        // No branch here reads paramsObject, because the queries take no arguments.
        with(paramsObject) {
            when (functionName) {
                "has_scan_func" -> return AccountModule.hasScanLogin().toString()
                "has_forum" -> return AccountModule.hasForum().toString()
                "get_asterisk_name" -> return AccountModule.getAsteriskAccountName().toString()
                "has_user_center" -> return AccountModule.hasUserCenter().toString()
                "is_account_bind_mobile" -> return AccountModule.isAccountBindMobile().toString()
                "is_account_real_name" -> return AccountModule.isAccountRealName().toString()
                "get_account_name" -> return AccountModule.getAccountName().toString()
                "has_customer_service" -> return AccountModule.hasCustomerService().toString()
                "get_bind_state" -> return AccountModule.getBindState().toString()
            }
        }
        // Reached only when no branch returned. Outside the with block, this is
        // AccountModuleDispatcher, so the message names that class. ret is the quoted string -10,
        // not a number.
        return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
