/*
 * Three crash categories: JVM exceptions, native crashes and ANRs.
 */
package com.landaren.astrolabe.crash_plugin

enum class CrashType{
    JAVA,
    NATIVE,
    ANR
}
