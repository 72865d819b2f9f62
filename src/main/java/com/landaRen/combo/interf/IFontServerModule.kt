/*
 * Marker contract for a font server module that adds nothing beyond the shared setup calls.
 */
package com.landaren.combo.interf

interface IFontServerModule : IComboModuleInterfaceRoot
