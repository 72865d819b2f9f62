package com.torvinor.framework.experimental.entities

import com.google.gson.JsonObject

/** One experiment the A/B server put this user in: its switches, by experiment name. */
class ABTestEntity {
    var configs: JsonObject? = null
}
