/*
 * Log tag constants; defaultTag equals the literal tag WolfLogger's untagged methods use.
 */
package wolf.monitor

object LogTags {

    const val defaultTag = "wolf-log"


    const val storageLogTag = "wolf-storage-log"


    const val monitorTag = "wolf-monitor"


    const val uiLogTag = "wolf-ui-log"



    const val monitorUiLogTag = "wolf-monitor-ui-log"
}
