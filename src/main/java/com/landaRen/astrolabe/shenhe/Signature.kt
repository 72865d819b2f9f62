package com.landaren.astrolabe.shenhe

/**
 * Lists a single signature algorithm, HMAC-SHA1, which is encoded as 0.
 */
public enum class Signature(val value: Int) {
    HMACSHA1(0);
}
