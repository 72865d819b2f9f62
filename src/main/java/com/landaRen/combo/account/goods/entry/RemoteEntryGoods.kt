package com.landaren.combo.account.goods.entry

import org.json.JSONObject

/** One goods entry as the goods platform lists it (its JSON text); handed on to the game as it came. */
class RemoteEntryGoods(entry: String) : JSONObject(entry)
