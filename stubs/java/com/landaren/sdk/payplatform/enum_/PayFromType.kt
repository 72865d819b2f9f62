// Stand-in for the pay-platform (cashier) SDK's PayFromType: where a payment comes from, the game or the cloud client.
package com.landaren.sdk.payplatform.enum_

enum class PayFromType(val value: String) {
    GAME("game"),
    CLOUD("cloud")
}
