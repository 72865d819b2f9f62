/*
 * Helpers for the notice module: saving the announcement URL in preferences, localized strings and
 * toasts, current role data from ComboInternal, rewriting the query of announcement URLs, and a
 * per-day set of strings. appendCommonQuery builds region, bundle, platform and channel values and
 * passes them to replaceOrAddQuery. That method keeps the URL's existing parameter order and
 * appends new parameters after it. updateTodaySet and getTodaySet share one preference key and a
 * yyyyMMdd day key, so a stored set only counts on the day it was written.
 */
package com.torvinor.module.notice.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.support.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date

object NoticeUtils {

  @SuppressLint("SimpleDateFormat")
  val dataFormat = SimpleDateFormat("yyyyMMdd")

  const val ANNOUNCE_URL = "announce_url"

  fun saveAnnounceUrl(context: Context?, url: String?) {
    // A null context returns without saving.
    PreferenceTools.saveString(context ?: return, NoticeUtils.ANNOUNCE_URL, url)
  }

  fun getAnnounceUrl(context: Context?): String {
    // A null context yields an empty string.
    return PreferenceTools.getString(context ?: return "", NoticeUtils.ANNOUNCE_URL)
  }

  fun showToast(key: String) {
    ToastUtils.show(NoticeUtils.getString(key))
  }

  fun getString(key: String): String {
    return MultiLangManager.getString(key)
  }

  fun getLevel(): String {
    return ComboInternal.accountChannelInternal().roleLevel
  }

  fun getUid(): String {
    return ComboInternal.accountChannelInternal().roleId
  }

  fun getRegion(): String {
    return ComboInternal.accountChannelInternal().serverId
  }

  fun getUriQuery(uri: String?, key: String?): String? {
    // An empty or null uri gives "" rather than null. An absent key yields null.
    return if (TextUtils.isEmpty(uri)) {
      ""
    } else Uri.parse(uri).getQueryParameter(key)
  }

  /**
   * Mutates params. Example: uri ?a=1&b=2 with params {b=9, c=3, d=""} gives ?a=1&b=9&c=3.
   * Duplicate names in uri collapse to their first value.
   */
  fun replaceOrAddQuery(uri: String?, params: MutableMap<String, out String?>?): String? {
    if (TextUtils.isEmpty(uri)) {
      return ""
    }

    val uriInstance = Uri.parse(uri)

    val builder = uriInstance.buildUpon().clearQuery()
    for (name in uriInstance.queryParameterNames) {
      val value = if (params != null && params.containsKey(name)) {
        if (!TextUtils.isEmpty(params[name])) {
          params[name]
        } else {
          uriInstance.getQueryParameter(name)
        }.also {
          // The name is removed even when its value was empty, so the loop below cannot append it
          // a second time.
          params.remove(name)
        }
      } else {
        uriInstance.getQueryParameter(name)
      }
      builder.appendQueryParameter(name, value)
    }

    params?.forEach {
      if (!TextUtils.isEmpty(it.value)) {
        builder.appendQueryParameter(it.key, it.value)
      }
    }
    return builder.build().toString()
  }

  fun appendCommonQuery(uri: String?): String? {
    val context = ComboApplication.getContext()
    // 需要添加到Uri中的参数，region/bundle_id/platform/channel_id
    val replaceParams = mutableMapOf<String, String>().apply {
      put("region", NoticeUtils.getRegion())
      put("bundle_id", context.applicationInfo.packageName)
      put("platform", "android")
      put("channel_id", SDKInfo.channelId.toString())
    }
    return NoticeUtils.replaceOrAddQuery(uri, replaceParams)
  }

  /**
   * Saves a map holding only today's entry, so the sets of earlier days are overwritten.
   */
  fun updateTodaySet(context: Context, data: Set<String>) {
    val date = NoticeUtils.dataFormat.format(Date())
    val map = mapOf<String, Set<String>>(
      date to data
    )
    PreferenceTools.saveString(
      context,
      "combo_sdk_pic_notice_no_interruptions",
      "no_interruptions",
      GsonUtils.toString(map)
    )
  }

  fun getTodaySet(context: Context): MutableSet<String> {
    val date = NoticeUtils.dataFormat.format(Date())
    val savedJson = PreferenceTools.getString(
      context,
      "combo_sdk_pic_notice_no_interruptions", "no_interruptions"
    )
    val hashMap = GsonUtils.toMaps<List<String>>(savedJson)
    if (hashMap.isNullOrEmpty()) {
      return mutableSetOf()
    }
    // Entries stored under other days are ignored, so a set from a past day reads as empty.
    return hashMap[date]?.toMutableSet() ?: mutableSetOf()
  }

  fun removeLastChar(url: String?): String? {
    // Only one trailing "?" is stripped: "a??" becomes "a?".
    return if (url?.endsWith("?") == true) {
      url.substring(0, url.length - 1)
    } else url
  }

  fun getPicShowValue(id: Int): String {
    // Builds roleId_serverId_id. For example, role 7, server 2 and id 5 give "7_2_5".
    return "${ComboInternal.accountChannelInternal().roleId}_${ComboInternal.accountChannelInternal().serverId}_${id}"
  }
}
