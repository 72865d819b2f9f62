package com.landaRen.sdk.webview.common.utils;

import com.landaren.combo.bridge.TransferBridgeFactory;

/**
 * Sends a web page event to the game: to the game object named after the page's web view, the
 * method (for example OnGetWebViewPageFinish) with its message, through the transfer bridge.
 */
public class UnityUtils {

    public static void sendUnityMessage(String gameObject, String methodName, String message) {
        TransferBridgeFactory.INSTANCE.loadITransferBridge().sendMessage(
                gameObject == null ? "" : gameObject,
                methodName,
                message == null ? "" : message);
    }
}
