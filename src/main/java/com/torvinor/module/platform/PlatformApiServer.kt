/*
 * Gson models for the data part of the combo server's replies, bound to JSON by their
 * SerializedName keys. Each class has a no-argument constructor, so a key missing from a reply
 * leaves the field at its default. LoginVerifyEntity turns itself into the app's UserData and into
 * the map the game gets, and InitEntity turns into InitData.
 */
package com.torvinor.module.platform

import com.google.gson.annotations.SerializedName
import com.torvinor.module.platform.data.InitData
import com.torvinor.module.platform.data.UserData
import org.json.JSONObject

/**
 * The answers of the combo server, as the "data" of its replies: the login verify, the config,
 * the check before entering a game, orders and price tiers.
 */
class PlatformApiServer {

    /** The combo session a channel login is turned into ("comboLogin"). */
    class LoginVerifyEntity {
        @SerializedName("combo_id") var comboId: Long = 0
        @SerializedName("open_id") var openId: String = ""
        @SerializedName("combo_token") var comboToken: String = ""
        /** Extra values of the channel as a JSON object string, e.g. the guest flag. */
        @SerializedName("data") var data: String = ""
        @SerializedName("heartbeat") var heartbeat: Boolean = false
        @SerializedName("account_type") var accountType: Int = 0

        fun toUserData(): UserData = UserData().also {
            it.comboId = comboId
            it.openId = openId
            it.token = comboToken
            it.data = data
            it.heartBeat = heartbeat
            it.accountType = accountType
            // Any data that doesn't parse as a JSON object gives guest false instead of an
            // exception.
            it.guest = try { JSONObject(data).optBoolean("guest") } catch (e: Exception) { false }
        }

        /** What the game is told of the login; the extra params are added last. */
        fun toMap(extra: JSONObject? = null): Map<String, Any> {
            // combo_id goes out as a string, e.g. 12345 becomes "12345"; the other values keep
            // their types.
            val map = hashMapOf<String, Any>(
                "combo_id" to comboId.toString(),
                "open_id" to openId,
                "combo_token" to comboToken,
                "data" to data,
                "heartbeat" to heartbeat,
                "account_type" to accountType
            )
            // Extra keys are written after the base ones, so on a clash the extra value wins, e.g.
            // an extra open_id overrides openId.
            extra?.keys()?.forEach { key -> extra.opt(key)?.let { map[key] = it } }
            return map
        }
    }

    /**
     * It has no fields, so any config reply reads into an empty object.
     */
    class ConfigEntity

    /**
     * The flags of the check before entering a game; a flag missing from the reply reads as false.
     */
    class BeforeVerifyEntity {
        @SerializedName("is_realname") var isRealname: Boolean = false
        @SerializedName("is_guardian") var isGuardian: Boolean = false
        @SerializedName("is_heartbeat") var isHeartbeat: Boolean = false
    }

    /**
     * A missing order_no reads as empty and a missing amount as 0; the other fields stay null.
     */
    class CreateOrderEntity {
        @SerializedName("co") var co: String? = null
        @SerializedName("order_no") var orderNo: String = ""
        @SerializedName("amount") var amount: Int = 0
        @SerializedName("price_tier") var priceTier: String? = null
        @SerializedName("notify_url") var notifyUrl: String? = null
        @SerializedName("foreign_serial") var foreignSerial: String? = null
        @SerializedName("encode_order") var encodeOrder: String? = null
    }

    class InitEntity {
        @SerializedName("protocol") var protocol: Boolean = false
        @SerializedName("qr_enabled") var qrEnabled: Boolean = false
        @SerializedName("enable_user_center") var enableUserCenter: Boolean = false
        @SerializedName("announce_url") var announceUrl: String = ""
        @SerializedName("enable_announce_pic_popup") var isEnableAnnouncePicPopup: Boolean = false
        @SerializedName("push_alias_type") var pushAliasType: Int = 0

        /**
         * Only these three flags carry over; announceUrl, the picture popup flag and pushAliasType
         * stay on this entity.
         */
        fun toInitData(): InitData = InitData().also {
            it.protocol = protocol
            it.qrEnabled = qrEnabled
            it.enableUserCenter = enableUserCenter
        }
    }

    class PriceTierListEntity {
        /**
         * A null entry in the JSON array stays null in the list.
         */
        @SerializedName("tiers") var tiers: List<Tier?> = emptyList()

        class Tier {
            @SerializedName("tierid") var tierId: String? = null
            @SerializedName("tprice") private var tPrice: List<Price?>? = null

            fun gettPrice(): List<Price?>? = tPrice
        }

        class Price {
            @SerializedName("price") var price: String? = null
            @SerializedName("symbol") var symbol: String? = null
            @SerializedName("country") var country: String? = null
            @SerializedName("currency") var currency: String? = null
        }
    }
}
