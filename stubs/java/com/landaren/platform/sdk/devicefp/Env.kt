// Stand-in for the outside device-fingerprint SDK's environments.
package com.landaren.platform.sdk.devicefp

enum class Env { DEV, PRE, PTS, RELEASE }
