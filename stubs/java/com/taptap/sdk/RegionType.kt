// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login answers with an error, as no TapTap sign-in is available.
package com.taptap.sdk

enum class RegionType { CN, IO }
