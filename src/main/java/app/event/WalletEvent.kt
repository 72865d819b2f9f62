package app.event

import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import app.util4.Event

/**
 * 钱包事件
 *
 * @property wallet [WalletInfo]
 */
data class WalletEvent(val wallet: WalletInfo) : Event
