package app.util2

import com.google.gson.reflect.TypeToken

/**
 * Generic subclass of Gson's TypeToken, whose protected constructor reads the subclass's generic
 * superclass.
 */
internal class GsonTypeCapture<T> : TypeToken<T>()
