/*
 * Wraps a Response in a Throwable so it travels RxJava's error path.
 */
package net.jalvovia

import okhttp3.Response

class HttpResponseException(var response: Response) : Throwable()
