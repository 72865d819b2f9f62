// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login authorizes the TapTap user a test signed in on this device (taplogin.LoginManager.tapTapUser) and answers with that user's access token (kid: the user, mac_key: the MD5 of it), or with an error when none is signed in.
package com.taptap.sdk

enum class RegionType { CN, IO }
