package com.landaren.zennorio.bean

/** The dispatch server's maintenance notice is the play center's bean. */
typealias DispatchMaintenanceInfo = com.landaren.gamecloud.playcenter.bean.DispatchMaintenanceInfo
