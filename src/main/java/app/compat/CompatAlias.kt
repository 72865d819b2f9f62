/*
 * Declares CompatAlias as a subclass of GameLifeCallback with no added members.
 */
package app.compat

class CompatAlias : GameLifeCallback()
