/*
 * Holds sixteen compile-time integer constants, each equal to the negative of the number in its
 * name, from -10000 through -10015; being const val, their values are copied into the code that
 * uses them.
 */
package app.errcode

object ErrorCodes {
    const val ERROR_CODE_10000 = -10000

    const val ERROR_CODE_10001 = -10001

    const val ERROR_CODE_10002 = -10002

    const val ERROR_CODE_10003 = -10003

    const val ERROR_CODE_10004 = -10004

    const val ERROR_CODE_10005 = -10005

    const val ERROR_CODE_10006 = -10006

    const val ERROR_CODE_10007 = -10007

    const val ERROR_CODE_10008 = -10008

    const val ERROR_CODE_10009 = -10009

    const val ERROR_CODE_10010 = -10010

    const val ERROR_CODE_10011 = -10011

    const val ERROR_CODE_10012 = -10012

    const val ERROR_CODE_10013 = -10013

    const val ERROR_CODE_10014 = -10014

    const val ERROR_CODE_10015 = -10015
}
