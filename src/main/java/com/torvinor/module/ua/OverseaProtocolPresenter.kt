package com.torvinor.module.ua

/** The presenter of the oversea agreement screen; it answers as the mainland one does. */
class OverseaProtocolPresenter(interfaceId: String, uid: String?) : ProtocolPresenter(interfaceId, uid)
