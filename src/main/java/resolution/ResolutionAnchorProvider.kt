package resolution

import lh.y_2

/**
 * Supplies the module that resolution is anchored to, or null if there is none.
 */
internal interface ResolutionAnchorProvider {
    /**
     * Null means the given module has no anchor.
     */
    fun provideAnchor(module: y_2): y_2?
}
