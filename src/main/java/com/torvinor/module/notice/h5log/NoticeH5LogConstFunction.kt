/*
 * Holds the event names used for notice logging: webview load timeout, changes in red-dot state,
 * and carousel picture clicks and downloads.
 */
package com.torvinor.module.notice.h5log

object NoticeH5LogConstFunction {
  const val NOTICE_LOADING_OVER_TIME = "notice_webview_load_over_time" //公告,webview 加载超时

  const val NOTICE_RED_POINT_CHANGE = "notice_red_point_change" //公告,红点展示状态改变

  const val NOTICE_IMPORTANT_RED_POINT_CHANGE = "notice_important_red_point_change" //公告,重要红点展示状态改变

  const val PIC_CLICK = "notice_pic_click" //公告,点击轮播图

  const val PIC_DOWNLOAD_FINISHED = "notice_pic_download_finished" //公告,轮播图获取完毕

}
