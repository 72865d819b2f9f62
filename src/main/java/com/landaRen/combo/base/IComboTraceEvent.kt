package com.landaren.combo.base

/** An event a module hands to the account channel's tracker. */
interface IComboTraceEvent
