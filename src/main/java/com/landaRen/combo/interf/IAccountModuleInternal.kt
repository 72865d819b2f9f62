/*
 * Adds one call to the account contract: invalidLoginState, which takes no arguments and returns
 * nothing.
 */
package com.landaren.combo.interf

interface IAccountModuleInternal: IAccountModule {

    fun invalidLoginState();
}
