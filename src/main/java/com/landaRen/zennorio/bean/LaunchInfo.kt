package com.landaren.zennorio.bean

import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.main.startup.nodes.NodeInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.dialog2.LoadingDialog
import app.badnetwork.PingServerDialog

/**
 * Only the first three values are fixed; the rest are vars with null, empty or false defaults.
 * Since equals and hashCode include them, changing one changes equality.
 */
data class LaunchInfo(
    val gameBiz: String,
    val autoRecommend: Boolean,
    val transNo: String,
    var selectedNode: NodeInfo? = null,
    var walletInfo: WalletInfo? = null,
    var dispatch: DispatchResp? = null,
    var nodeString: String = "",
    var loading: LoadingDialog? = null,
    var pingServerDialog:PingServerDialog? =null,
    var skipCostNotice :Boolean  = false ,
    var skipCheckNetworkType:Boolean =false,
    // Set when the queue's enter-game countdown starts the game (the claim-order path), and when
    // the player enters from the floating view.
    var isCreateClaimOrder: Boolean = false,
    var fromFloating: Boolean = false

) {
    companion object {
        // Hotfix redirect hook, set by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null

    }

}
