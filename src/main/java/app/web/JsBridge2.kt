/*
 * Exposes closePage and postMessage to WebView JavaScript through @JavascriptInterface.
 * postMessage logs the raw text, parses non-empty JSON into a JSJsonParamsBean and hands it to the
 * message listener, while closePage notifies the close listener. Either listener may be null, and
 * then the call ends without further effect.
 */
package app.web

import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.log.Logger
import app.util.JsonParserHolder
import com.landaren.sora.web.core.bean.JSJsonParamsBean

class JsBridge2 {
    private var messageListener: MessageListener? = null
    var closeListener: CloseListener? = null

    fun setMessageListener(listener: MessageListener?) {
        messageListener = listener
    }

    fun setOnCloseListener(listener: CloseListener?) {
        closeListener = listener
    }

    @JavascriptInterface
    fun closePage() {
        closeListener?.onClose()
    }

    @JavascriptInterface
    fun postMessage(jsonMsg: String) {
        Logger.debug("postMessage jsonMsg" + ":" + jsonMsg)
        // An empty message returns before parsing, so the listener never sees it.
        if (TextUtils.isEmpty(jsonMsg)) return
        val bean = JsonParserHolder.getParser().fromJson(jsonMsg, JSJsonParamsBean::class.java)
        messageListener?.onMessage(bean)
    }

    interface MessageListener {
        fun onMessage(params: JSJsonParamsBean)
    }

    interface CloseListener {
        fun onClose()
    }

    companion object{
        private val registeredMethods:MutableSet<String> = mutableSetOf()
        fun registerMethod(methodName:String){
            registeredMethods.add(methodName)
        }
    }
}
