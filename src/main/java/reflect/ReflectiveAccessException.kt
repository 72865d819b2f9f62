package reflect

/**
 * Exception wrapping an [IllegalAccessException].
 */
@SinceKotlin("1.1")
public class ReflectiveAccessException public constructor (cause: IllegalAccessException) : Exception(cause)
