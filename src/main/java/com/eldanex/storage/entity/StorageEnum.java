package com.eldanex.storage.entity;

/**
 * 使用存储的 SDK（WLStorageFactory 的默认值）
 */
public enum StorageEnum {
    云原神SDK
}
