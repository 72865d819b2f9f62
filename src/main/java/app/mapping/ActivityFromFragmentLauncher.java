/*
 * Starts an already wrapped intent for a fragment through its host activity, passing the stored
 * request code and, on newer platforms, the options bundle.
 */
package app.mapping;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public final class ActivityFromFragmentLauncher implements DynamicProxyHelper.IntentStarter {

	public final Activity activity;
	public final Fragment fragment;
	public final int requestCode;
	public final Bundle options;

	public ActivityFromFragmentLauncher(Activity activity, Fragment fragment, int requestCode, Bundle options) {
		this.activity = activity;
		this.fragment = fragment;
		this.requestCode = requestCode;
		this.options = options;
	}

	@Override
	public final void launch(Intent intent) {
		// The options overload of startActivityFromFragment exists only from API 16, so earlier
		// releases drop the options.
		if(Build.VERSION.SDK_INT >= 16) {
			activity.startActivityFromFragment(fragment, intent, requestCode, options);
		} else {
			activity.startActivityFromFragment(fragment, intent, requestCode);
		}
	}

}
