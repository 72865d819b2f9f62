/*
 * Internal module that joins module setup and game lifecycle hooks and adds nothing else.
 */
package com.landaren.combo.interf

internal interface IRennoTroModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle
