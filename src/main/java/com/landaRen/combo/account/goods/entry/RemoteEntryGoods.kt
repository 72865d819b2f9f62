package com.landaren.combo.account.goods.entry

/** One goods entry as the goods platform lists it; handed on to the game as it came. */
class RemoteEntryGoods
