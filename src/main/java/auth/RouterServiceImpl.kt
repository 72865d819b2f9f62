/*
 * RouterService implementation registered through ServiceProvider.
 */
package auth

import android.app.Activity
import com.landaren.zennorio.interfaces.router.RouterService
import service.ServiceProvider

@ServiceProvider(RouterService::class)
class RouterServiceImpl : RouterService {
  /**
   * Returns false for every URL, including null, without using the activity.
   */
  override fun openNativePage(context: Activity, url: String?): Boolean {
    return false
  }
}
