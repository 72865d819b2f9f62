/*
 * Declares an empty abstract base class for resolution types.
 */
package resolution

internal abstract class ResolutionBase
