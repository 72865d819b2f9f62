/*
 * Starts an already wrapped intent for a child activity through its parent activity, passing the
 * stored request code and, on newer platforms, the options bundle.
 */
package app.mapping;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public final class ActivityFromChildLauncher implements DynamicProxyHelper.IntentStarter {

	public final Activity activity;
	public final Activity childActivity;
	public final int requestCode;
	public final Bundle options;

	public ActivityFromChildLauncher(Activity activity, Activity childActivity, int requestCode, Bundle options) {
		this.activity = activity;
		this.childActivity = childActivity;
		this.requestCode = requestCode;
		this.options = options;
	}

	@Override
	public final void launch(Intent intent) {
		// The options overload of startActivityFromChild exists only from API 16, so earlier
		// releases drop the options.
		if(Build.VERSION.SDK_INT >= 16) {
			activity.startActivityFromChild(childActivity, intent, requestCode, options);
		} else {
			activity.startActivityFromChild(childActivity, intent, requestCode);
		}
	}

}
