package com.eldanex.storage;

import android.content.Context;

import java.util.Map;
import java.util.Set;

/**
 * 数据存储协议类
 *
 */
public interface StorageProtol {

    /**
     * @notice 初始化函数
     * @param appContext 应用上下文环境
     */
    void init(final Context appContext);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取Set数据，不存在默认返回默认值defaultValue
     */
    Set<String> getSet(String key,Set<String> defaultValue);

    /**
     * @param key  键
     * @notice 获取Set数据，如果不存在默认返回空set
     */
    Set<String> getSet(String key);

    /**
     * @param key  键
     * @notice 获取String数据，不存在默认返回空字符串
     */
    String getString(String key);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取String数据，不存在默认返回默认值defaultValue
     */
    String getString(String key, String defaultValue);

    /**
     * @param key  键
     * @notice 获取int数据，不存在默认返回0
     */
    int getInt(String key);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取int数据，不存在默认返回默认值defaultValue
     */
    int getInt(String key, int defaultValue);

    /**
     * @param key  键
     * @notice 获取double数据，不存在默认返回0.0d
     */
    double getDouble(String key);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取double数据，不存在默认返回默认值defaultValue
     */
    double getDouble(String key, double defaultValue);

    /**
     * @param key  键
     * @notice 获取float数据，不存在默认返回0.0f
     */
    float getFloat(String key);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取float数据，不存在默认返回默认值defaultValue
     */
    float getFloat(String key, float defaultValue);

    /**
     * @param key  键
     * @notice 获取long数据，不存在默认返回0
     */
    long getLong(String key);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取long数据，不存在默认返回默认值defaultValue
     */
    long getLong(String key, long defaultValue);

    /**
     * @param key  键
     * @notice 获取boolean数据，不存在默认返回false
     */
    boolean getBoolean(String key);

    /**
     * @param key  键
     * @param defaultValue 默认值
     * @notice 获取boolean数据，不存在默认返回默认值defaultValue
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * @param map 数据存储
     * @notice 允许的数据类型Boolean、Int、Float、Long、String、Set
     */
    void save(Map<String, Object> map);

    /**
     * @param key   键
     * @param value 值
     * @notice 存储数据,值value为Set类型的话，操作会变成put
     */
    void save(final String key, final Object value);

    /**
     * @param key   键
     * @notice 删除数据
     */
    void remove(String key);

    /**
     * @notice 清除储存库数据
     */
    void clearAll();

}
