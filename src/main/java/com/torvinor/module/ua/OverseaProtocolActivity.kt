package com.torvinor.module.ua

/** The default page of the oversea agreement screen. */
class OverseaProtocolActivity : ProtocolActivity() {
    override val interfaceId = "Combo.OverseaProtocol"
}
