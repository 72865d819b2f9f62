/*
 * Wraps an IInvokeCallback so that at most one outcome reaches it: either the first result from
 * any method, or a timeout if callbackType.timeout is positive and that many seconds pass first.
 * Each method first offers the call to the shared runtimeDirector, as the base callback does.
 * Otherwise it races on the isTimeOut flag, and the winner forwards to the wrapped callback,
 * disposes the timer and reports a result code to resultCallbackNotify. Success overloads report 0
 * and the timeout reports -1, while the plain-text path reads the code from the payload's ret
 * field.
 */
package com.torvinor.module.voice

import com.torvinor.module.voice.api.message.CallbackType
import com.landaren.combo.base.IInvokeCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.JsonHelper

import com.landaren.hotfix.runtime.patch.EmptyArgs

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import io.reactivex.Observable

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.disposables.Disposable

/*
IInvokeCallback 的业务包装类
1. 统一回调的成功状态
2. 超时回调的处理
 */
class VoiceTimeOutCallbackWrapper(@JvmField val callback: IInvokeCallback, callbackType: CallbackType, @JvmField val resultCallbackNotify: ((Int) -> Unit)? = null) : IInvokeCallback {
           companion object {
                  /**
                   * Every method checks this first. A redirect bypasses the flag, the timer and
                   * the notify entirely.
                   */
                  @JvmField
                  var runtimeDirector: RuntimeDirector? = null
           }


          /**
           * The first result or the timer sets this flag to true. Once it is set, every later result
           * and the timeout are dropped instead of forwarded.
           */
          @JvmField
          val isTimeOut = AtomicBoolean(false)
          /**
           * Holds the timer started in init. It stays null when the timeout is zero or negative,
           * and the ?.dispose() calls allow for that.
           */
          @JvmField
          var timerSub: Disposable? = null

          override fun callback(code: Int, returnMessage: String, errmsg: String) {
                   val m = runtimeDirector
                   if (m != null) {
                             if ((m.isRedirect(0))) {
                                      m.invocationDispatch(0, this, arrayOf<Any?>(Integer.valueOf(code), returnMessage, errmsg))
                                      return
                             }
                   }


                  // compareAndSet(false, true) claims the flag, so only one of a result and the
                  // timeout is delivered. Disposing the timer afterwards stops a later timeout
                  // from reaching the callback.
                  if (isTimeOut.compareAndSet(false, true)) {
                         callback.callback(code, returnMessage, errmsg)
                          timerSub?.dispose()
                          // The observer gets the same code the wrapped callback received, and
                          // only once, because this runs only inside the claimed branch.
                          resultCallbackNotify?.invoke(code)

                  }
          }

          override fun callback(code: Int, returnMessage: String, data: Any?) {
                   val m = runtimeDirector
                   if (m != null) {
                             if ((m.isRedirect(1))) {
                                      m.invocationDispatch(1, this, arrayOf<Any?>(Integer.valueOf(code), returnMessage, data))
                                      return
                             }
                   }


                  // This is the same single-winner claim as in the errmsg overload. A result that
                  // arrives after the timeout has fired finds the flag already set and is dropped.
                  if (isTimeOut.compareAndSet(false, true)) {
                         callback.callback(code, returnMessage, data)
                          timerSub?.dispose()
                          resultCallbackNotify?.invoke(code)

                  }
          }

          override fun callbackSuccess(message: String, data: Any?) {
                  val m = runtimeDirector
                  if (m != null) {
                            if ((m.isRedirect(5))) {
                                     m.invocationDispatch(5, this, arrayOf<Any?>(message, data))
                                     return
                            }
                  }

                 if (isTimeOut.compareAndSet(false, true)) {
                        callback.callbackSuccess(message, data)
                         timerSub?.dispose()
                         // Success carries no code of its own, so 0 is reported to the observer.
                         resultCallbackNotify?.invoke(0)

                 }
         }

     override fun callbackSuccess(message: String, vararg data: Pair<String, Any?>) {
          val m = runtimeDirector
          if (m != null) {
                    if ((m.isRedirect(4))) {
                             m.invocationDispatch(4, this, arrayOf<Any?>(message, data))
                             return
                    }
          }

         if (isTimeOut.compareAndSet(false, true)) {
             // The pairs are spread back into varargs so the wrapped callback receives the same
             // argument list.
             callback.callbackSuccess(message, *data)
             timerSub?.dispose()
             resultCallbackNotify?.invoke(0)

         }
     }

     override fun callback(code: Int, returnMessage: String, vararg data: Pair<String, Any?>) {
            val m = runtimeDirector
            if (m != null) {
                      if ((m.isRedirect(2))) {
                               m.invocationDispatch(2, this, arrayOf<Any?>(Integer.valueOf(code), returnMessage, data))
                               return
                      }
            }

          if (isTimeOut.compareAndSet(false, true)) {
              callback.callback(code, returnMessage, *data)
              timerSub?.dispose()
              resultCallbackNotify?.invoke(code)

          }
     }

    override fun callbackErrMsg(
        code: Int,
        returnMessage: String,
        errMsg: String,
        vararg data: Pair<String, Any?>
    ) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(6))) {
                // Unlike the other overloads, code is not wrapped with Integer.valueOf here.
                // Kotlin boxes it into the Any? array either way.
                m.invocationDispatch(6, this, arrayOf<Any?>(code, returnMessage, errMsg, data))
                return
            }
        }

        if (isTimeOut.compareAndSet(false, true)) {
            callback.callbackErrMsg(code, returnMessage, errMsg, *data)
            timerSub?.dispose()
            resultCallbackNotify?.invoke(code)

        }
    }

    override fun callbackPlainText(plainText: String?) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(3))) {
                m.invocationDispatch(3, this, arrayOf<Any?>(plainText))
                return
            }
        }

        if (isTimeOut.compareAndSet(false, true)) {
            callback.callbackPlainText(plainText)
            timerSub?.dispose()
            try {
                // Parse failures are swallowed below. By then the wrapped callback already has the
                // raw text and the timer is disposed, so the flag stays claimed even when no code
                // is reported.
                val maps = JsonHelper.toMaps<Any>(plainText)
                val value = maps?.get("ret")
                // For example, {"ret":3} and {"ret":"3"} both give 3. A String such as "abc" gives
                // null through toIntOrNull, as does a missing key or any other value type, and
                // then nothing is reported.
                val ret = when (value) {
                    is Int -> value
                    is String -> value.toIntOrNull()
                    else -> null
                }
                ret?.toInt()?.apply {
                    resultCallbackNotify?.invoke(this)
                }
            } catch (e: Throwable) {
                // a payload that cannot be parsed carries no result code
            }
        }
    }

    override fun invokeName(): String {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(7))) {
                // A redirected name is cast to String. Otherwise the wrapped callback's own name
                // is returned unchanged.
                return m.invocationDispatch(7, this, EmptyArgs.EMPTY) as String
            }
        }

        return callback.invokeName()
    }

         /**
          * The timer is created during construction, so the countdown begins as soon as the
          * wrapper exists. Its tick is observed on the Android main thread, so the timeout path
          * runs there.
          */
         init {
               //使用定时器 + callback out 回调给业务层进行处理
                 if (callbackType.timeout > 0L){
                     timerSub = Observable.timer(callbackType.timeout, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                         if (isTimeOut.compareAndSet(false, true)) {
                             // The timeout forwards code -1 with the message timeout and reports
                             // the same -1. The timer is not disposed here because
                             // Observable.timer has already emitted its single value.
                             callback.callback(-1, "timeout")
                             resultCallbackNotify?.invoke(-1)
                         }
                     }
                 }
         }


}
