// Stand-in for the hot-fix runtime's event kinds (the ones Selronex reports).
package com.landaren.hotfix.runtime.event;

public enum SelronexEvent {
    PATCH_DOWNLOAD, PATCH_INSTALL, PATCH_APPLY, PATCH_UNINSTALL, PATCH_DEGRADE_UNINSTALL
}
