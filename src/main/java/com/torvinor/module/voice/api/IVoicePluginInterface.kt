package com.torvinor.module.voice.api

/**
 * Voice Plugin Interface
 *
 * 插件使用 RuntimeDirector, 必须遵照强类型接口
 * 所有接口参数如果需要传递对应对象请创建对应的 class
 * 参考字段 [VoxInitParams]
 *
 * 注意: 不要使用默认值，必须强制直接参数指定
 */
public interface IVoicePluginInterface
