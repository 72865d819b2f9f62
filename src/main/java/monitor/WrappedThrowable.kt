package monitor

/** An API error handed to the error reporter, keeping the original as its cause. */
class WrappedThrowable(cause: Throwable) : Throwable(cause.message, cause)
