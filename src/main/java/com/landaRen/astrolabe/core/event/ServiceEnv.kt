/*
 * Service environments, each mapped to an integer code from 1 to 3.
 */
package com.landaren.astrolabe.core.event

public enum class ServiceEnv(val value: Int) {
    DEV(1),
    PROD(2),
    OS_PROD(3);
}
