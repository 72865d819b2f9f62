/*
 * Gives strings an md5() shortcut that returns the lowercase hex digest.
 */
package util.hash

inline fun String.md5(): String {
    return Md5Hasher.stringMd5(this)
}
