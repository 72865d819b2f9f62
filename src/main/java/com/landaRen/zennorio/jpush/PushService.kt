package com.landaren.zennorio.jpush

import cn.jpush.android.service.JCommonService

/**
 * ----------说明----------
 * 作用描述：用于极光移动组件和主进程进行通信服务
 */
class PushService:JCommonService(){
}
