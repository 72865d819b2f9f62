package com.landaren.zennorio.commonlib.bean

/**
 * Where a news row leads when tapped, named in QueueNewsRow.jumpType; other values open a native
 * page through the router.
 */
enum class QueueNewsRowJumpType {
    EXTERNAL_BROWSER
}
