/*
 * Routes plugin activity starts, service starts and binds, broadcasts and provider URIs through
 * the host's proxy components. Entry points first ask shouldProxyActivity or shouldProxyService
 * whether the target belongs to the plugin, then look up the plugin's ComponentRecord through the
 * plugin manager and its loaded package. When the record is found, ProxyManager wraps the intent
 * and hands it to an IntentStarter or the application context. When it is missing, installThenRun
 * repeats the lookup once the plugin's package is loaded, so those starts finish asynchronously.
 * Starts and binds add the plugin info bundle to the caller's intent, mutating it.
 */
package app.mapping;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import api.PluginInitListener;
import app.plugin.support.Logger;
import model.InstallResult;
import model.PluginInfo;
import app.plugin.LogTagFactory;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.install.InstallMode;
import com.calbetra.agileplugin.install.InstallStep;

public final class DynamicProxyHelper {
	public static final String TAG = LogTagFactory.create("DynamicProxyHelper");

	/**
	 * Each lookup follows plugin name, registered plugin, loaded package, then the package's own
	 * matcher. Any missing link, a null intent or an empty name gives null rather than an
	 * exception, and callers treat null as not loaded yet.
	 */
	public static ComponentRecord findActivityInfo(Context context, String pluginName, Intent intent) {
		if (intent == null) {
			return null;
		}
		if (TextUtils.isEmpty(pluginName)) {
			return null;
		}
		AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginName);
		if (agilePlugin == null) {
			return null;
		}
		PluginPackage loadedPluginPackage = agilePlugin.getLoadedApk();
		if (loadedPluginPackage == null) {
			return null;
		}
		return loadedPluginPackage.findActivityComponent(intent, context);
	}

	/**
	 * Follows the same chain, keyed by authority; an empty or null authority returns null, which
	 * is how mapProviderUri handles URIs without one.
	 */
	public static ComponentRecord findProviderInfo(String pluginName, String authority) {
		if (TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(authority)) {
			return null;
		}
		AgilePlugin loadedPlugin = AgilePluginManager.instance().getPlugin(pluginName);
		if (loadedPlugin == null) {
			return null;
		}
		PluginPackage loadedPluginPackage = loadedPlugin.getLoadedApk();
		if (loadedPluginPackage == null) {
			return null;
		}
		return loadedPluginPackage.getProviderByAuthority(authority);
	}

	public static ComponentRecord findServiceInfo(Context context, String pluginName, Intent intent) {
		if (intent == null) {
			return null;
		}
		if (TextUtils.isEmpty(pluginName)) {
			return null;
		}
		AgilePlugin loadedPlugin = AgilePluginManager.instance().getPlugin(pluginName);
		if (loadedPlugin == null) {
			return null;
		}
		PluginPackage loadedPluginPackage = loadedPlugin.getLoadedApk();
		if (loadedPluginPackage == null) {
			return null;
		}
		return loadedPluginPackage.findServiceComponent(intent, context);
	}

	/**
	 * Does nothing when the plugin is not install-enabled. A ready plugin gets the broadcast now;
	 * otherwise the plugin is installed and the broadcast is sent only on success. Failure is only
	 * logged and suspended steps are ignored, so this call returns before delivery.
	 */
	public static void sendBroadcastWhenReady(final PluginInfo pluginInfo, final Intent intent, final Context context) {
		if (pluginInfo == null || intent == null) {
			return;
		}
		if (!pluginInfo.installEnabled) {
			return;
		}
		if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
			dispatchBroadcast(pluginInfo, intent, context);
		} else {
			AgilePluginManager.instance().install(pluginInfo, new PluginInitListener() {
				@Override
				public void onInitSuccess(InstallResult result) {
					dispatchBroadcastAfterInstall(pluginInfo, intent, context);
				}

				@Override
				public void onInitFailure(InstallResult result) {
					Logger.debug(TAG, "send broadcast to static receiver, install third " + pluginInfo.name + " fail, installResult: " + result.toString());
				}

				@Override
				public void onInitSuspend(InstallResult result) {
				}
			}, null);
			// This is logged right after the install is requested, which can be before the
			// listener fires.
			Logger.info(TAG, "send broadcast to static receiver,  plugin install: " + pluginInfo.name + " intent: " + intent);
		}
	}

	/**
	 * Follows the same flow for one named receiver, but has no installEnabled check and also
	 * requires a context and a component.
	 */
	public static void sendBroadcastToReceiver(PluginInfo pluginInfo, String component, Intent intent, Context context) {
		if (pluginInfo == null || TextUtils.isEmpty(component) || intent == null || context == null) {
			return;
		}
		if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
			dispatchBroadcastToReceiver(pluginInfo, component, intent, context);
		} else {
			AgilePluginManager.instance().install(pluginInfo, new PluginInitListener() {
				@Override
				public void onInitSuccess(InstallResult result) {
					dispatchBroadcastToReceiver(pluginInfo, component, intent, context);
				}

				@Override
				public void onInitFailure(InstallResult result) {
					Logger.debug(TAG, "send broadcast to one receiver, install third " + pluginInfo.name + " fail, installResult: " + result.toString());
				}

				@Override
				public void onInitSuspend(InstallResult result) {
				}
			}, null);
			Logger.info(TAG, "send broadcast to one receiver, plugin install: " + pluginInfo.name + " intent: " + intent);
		}
	}

	/**
	 * Does nothing when the plugin or its loaded package is missing; IntentDispatcher does the
	 * delivery itself.
	 */
	public static void dispatchBroadcastToReceiver(PluginInfo pluginInfo, String component, Intent intent, Context context) {
		AgilePlugin loadedPlugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
		if (loadedPlugin == null) {
			return;
		}
		PluginPackage loadedPluginPackage = loadedPlugin.getLoadedApk();
		if (loadedPluginPackage == null) {
			return;
		}
		IntentDispatcher.dispatchBroadcastToReceiver(intent, component, context, loadedPluginPackage, pluginInfo);
	}

	public static void dispatchBroadcastAfterInstall(PluginInfo info, Intent intent, Context context) {
		dispatchBroadcast(info, intent, context);
	}

	public static void dispatchBroadcast(PluginInfo pluginInfo, Intent intent, Context context) {
		AgilePlugin loadedPlugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
		if (loadedPlugin == null) {
			return;
		}
		PluginPackage loadedPluginPackage = loadedPlugin.getLoadedApk();
		if (loadedPluginPackage == null) {
			return;
		}
		IntentDispatcher.dispatchBroadcast(intent, context, loadedPluginPackage, pluginInfo);
	}

	/**
	 * Alias used by the post-install retry, which repeats the same lookup once the package is
	 * loaded.
	 */
	public static ComponentRecord loadActivityInfo(Context context, String pluginName, Intent intent) {
		return findActivityInfo(context, pluginName, intent);
	}

	public static ComponentRecord loadServiceInfo(Context context, String pluginName, Intent intent) {
		return findServiceInfo(context, pluginName, intent);
	}

	/**
	 * pluginInfo and intent must be non-null, since both are dereferenced before any check. The
	 * extra is added before the lookup, so both the lookup and the wrapped intent carry it. A
	 * found record launches at once; otherwise the plugin is installed up to the loaded-package
	 * step and the lookup is retried in the callback. Wrap or launch errors are logged, never
	 * rethrown.
	 */
	public static void startPluginActivity(PluginInfo pluginInfo, Context context, Intent intent, IntentStarter intentStarter) {
		intent.putExtra("agile_plugin_info", pluginInfo.toBundle());
		ComponentRecord activityComponent = findActivityInfo(context, pluginInfo.name, intent);
		if (activityComponent == null) {
			Logger.debug(TAG, "start activity: " + intent + ", dynamic activity info is null, try to load plugin info.");
			installThenRun(pluginInfo, new Runnable() {
				@Override
				public void run() {
					ComponentRecord info = loadActivityInfo(context, pluginInfo.name, intent);
					if (info != null) {
						Logger.debug(TAG, "start activity: " + intent + ", dynamic activity info: " + info.component.name + ", start it.");
						try {
							Intent wrappedIntent = ProxyManager.getInstance().wrapIntent(info, intent, pluginInfo);
							intentStarter.launch(wrappedIntent);
						} catch(Exception e) {
							Logger.error(TAG, "start activity fail, intent: " + intent + ", activity name: " + info.component.name + ", plugin: " + info.range.apkPath, e);
						}
					} else {
						// A second miss after install is treated as no matching activity, and the
						// start is dropped.
						Logger.debug(TAG, "start activity: " + intent + ", dynamic activity info is null, maybe not exist.");
					}
				}
			});
		} else {
			Logger.debug(TAG, "start activity: " + intent + ", dynamic activity info: " + activityComponent.component.name + ", start it.");
			try {
				Intent wrappedIntent = ProxyManager.getInstance().wrapIntent(activityComponent, intent, pluginInfo);
				intentStarter.launch(wrappedIntent);
			} catch(Exception e) {
				Logger.error(TAG, "start activity fail, intent: " + intent + ", activity name: " + activityComponent.component.name + ", plugin: " + activityComponent.range.apkPath, e);
			}
		}
	}

	/**
	 * Returns null if any argument is null. When the record is missing, the start is deferred
	 * until install and a fixed transit component in the caller's package is returned at once.
	 * When it is found, the plugin service's own component is returned even if startService threw.
	 */
	public static ComponentName startProxyService(PluginInfo pluginInfo, Intent intent, Context context) {
		if (pluginInfo != null && intent != null && context != null) {
			intent.putExtra("agile_plugin_info", pluginInfo.toBundle());
			ComponentRecord component = findServiceInfo(context, pluginInfo.name, intent);
			if(component == null) {
				Logger.debug(TAG, "start service: " + intent + ", dynamic service info is null, try to load plugin info.");
				installThenRun(pluginInfo, new Runnable() {
					@Override
					public void run() {
						ComponentRecord info = loadServiceInfo(context, pluginInfo.name, intent);
						if(info != null) {
							Logger.debug(TAG, "start service: " + intent + ", dynamic service info: " + info.component.name + ", start it.");
							try {
								Intent wrappedIntent = ProxyManager.getInstance().wrapIntent(info, intent, pluginInfo);
								context.getApplicationContext().startService(wrappedIntent);
							} catch(Exception e) {
								Logger.error(TAG, "start service fail, intent:" + intent + " service name:" + info.component.name + " plugin:" + info.range.apkPath, e);
							}
						} else {
							Logger.debug(TAG, "start service: " + intent + ", dynamic service info is null, maybe not exist.");
						}
					}
				});
				// On the deferred path the returned name is the host's transit service, not the
				// plugin service that starts later.
				return new ComponentName(context.getPackageName(), "com.calbetra.agileplugin.dynamic.transit.AgileTransitService0");
			} else {
				Logger.debug(TAG, "start service: " + intent + ", dynamic service info: " + component.component.name + ", start it.");
				try {
					Intent wrappedIntent = ProxyManager.getInstance().wrapIntent(component, intent, pluginInfo);
					context.getApplicationContext().startService(wrappedIntent);
				} catch(Exception e) {
					Logger.error(TAG, "start service fail, intent:" + intent + " service name:" + component.component.name + " plugin:" + component.range.apkPath, e);
				}
				return new ComponentName(component.component.packageName, component.component.name);
			}
		} else {
			return null;
		}
	}

	/**
	 * Leaves the URI unchanged unless the plugin is already ready, its provider is found by
	 * authority, and a proxy provider is registered for the mapped process; it never triggers an
	 * install.
	 */
	public static Uri mapProviderUri(PluginInfo pluginInfo, Uri uri) {
		if (pluginInfo != null && uri != null) {
			if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
				String uriStr = uri.toString();
				String authority = null;
				if (!TextUtils.isEmpty(uriStr)) {
					int index = uriStr.indexOf("://");
					if (index >= 0 && uriStr.length() >= index + 4) {
						authority = uriStr.substring(index + 3);
						int sub = authority.indexOf("/");
						// The test is sub > 0 rather than >= 0, so a slash right after :// keeps
						// the whole remainder as the authority.
						if (sub > 0) {
							authority = authority.substring(0, sub);
						}
					}
				}
				ComponentRecord component = findProviderInfo(pluginInfo.name, authority);
				ProviderInfo dynamicProvider = null;
				if (component != null) {
					ComponentRegistry componentRegistry = ProxyManager.getInstance().registry;
					String processName = componentRegistry.resolveProcessName(component);
					if (TextUtils.isEmpty(processName)) {
						Logger.debug(ComponentRegistry.TAG, "getDynamicProvider processName null!");
					} else {
						dynamicProvider = componentRegistry.providersByProcess.get(processName);
					}
				}
				if (dynamicProvider == null) {
					Logger.debug(TAG, "call plugin provider dynamic provider not find, plugin: " + pluginInfo.name + " uri: " + uri);
					return uri;
				} else {
					String uriString = uri.toString();
					int splitPos = uriString.indexOf("://") + 3;
					return Uri.parse(uriString.substring(0, splitPos) + dynamicProvider.authority + "/" + pluginInfo.name + "/" + uriString.substring(splitPos));
				}
			} else {
				Logger.debug(TAG, "call plugin provider plugin not install: " + pluginInfo.name + " uri: " + uri);
				return uri;
			}
		} else {
			return uri;
		}
	}

	/**
	 * Skips silently on null arguments. Options are kept only from API 16, where that overload of
	 * startActivityForResult exists.
	 */
	public static void startPluginActivityForResult(final PluginInfo pluginInfo, final Activity activity, final Intent intent, final int requestCode, final Bundle options) {
		if (pluginInfo != null && intent != null && activity != null) {
			startPluginActivity(pluginInfo, activity, intent, new IntentStarter() {
				@Override
				public void launch(Intent intent) {
					if (Build.VERSION.SDK_INT >= 16) {
						activity.startActivityForResult(intent, requestCode, options);
					} else {
						activity.startActivityForResult(intent, requestCode);
					}

				}
			});
		}
	}

	public static void startPluginActivityWithOptions(final PluginInfo pluginInfo, final Intent intent, final Context context, final Bundle options) {
		if (pluginInfo != null && intent != null && context != null) {
			startPluginActivity(pluginInfo, context, intent, new IntentStarter() {
				@Override
				public void launch(Intent intent) {
					if (options != null && Build.VERSION.SDK_INT >= 16) {
						context.startActivity(intent, options);
					} else {
						context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Checks in order: proxying enabled, then whether the caller's package manager resolves the
	 * intent to the host, to this plugin, or to another package.
	 */
	public static boolean shouldProxyService(Intent intent, Context current, AgilePlugin agilePlugin) {
		if(!agilePlugin.isDynamicProxyEnable()) {
			return false;
		}
		ResolveInfo resolveInfo = current.getPackageManager().resolveService(intent, 0);
		if(resolveInfo != null && resolveInfo.serviceInfo != null) {
			if(agilePlugin.getBaseApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
				//在宿主中
				return false;
			} else if(agilePlugin.getApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
				//在插件中
				return true;
			} else {
				//其他插件
				return false;
			}
		} else {
			//找不到，认为在插件中
			return true;
		}
	}

	/**
	 * Returns false at once when the record is missing, though the deferred bind may still connect
	 * conn later. Otherwise it returns bindService's result, or false if wrapping or binding
	 * threw.
	 */
	public static boolean bindProxyService(final PluginInfo pluginInfo, final Intent intent, final ServiceConnection conn, final int flags, final Context context) {
		if (pluginInfo != null && intent != null && context != null) {
			intent.putExtra("agile_plugin_info", pluginInfo.toBundle());

			ComponentRecord component = findServiceInfo(context, pluginInfo.name, intent);
			if (component == null) {
				Logger.debug(TAG, "bind service: " + intent + ", dynamic service info is null, try to load plugin info.");
				installThenRun(pluginInfo, new Runnable() {
					@Override
					public void run() {
						ComponentRecord info = loadServiceInfo(context, pluginInfo.name, intent);
						if (info != null) {
							Logger.debug(TAG, "bind service: " + intent + ", dynamic service info: " + info.component.name + ", start it.");
							try {
								Intent wrappedIntent = ProxyManager.getInstance().wrapIntent(info, intent, pluginInfo);
								context.getApplicationContext().bindService(wrappedIntent, conn, flags);
							} catch (Exception e) {
								Logger.error(TAG, "bind service fail, intent:" + intent + " service name:" + info.component.name + " plugin:" + info.range.apkPath, e);
							}
						} else {
							Logger.debug(TAG, "bind service: " + intent + ", dynamic service info is null, maybe not exist.");
						}
					}
				});
				return false;
			} else {
				Logger.debug(TAG, "bind service: " + intent + ", dynamic service info: " + component.component.name + ", start it.");
				try {
					Intent wrappedIntent = ProxyManager.getInstance().wrapIntent(component, intent, pluginInfo);
					return context.getApplicationContext().bindService(wrappedIntent, conn, flags);
				} catch (Exception e) {
					Logger.error(TAG, "bind service fail, intent:" + intent + " service name:" + component.component.name + " plugin:" + component.range.apkPath, e);
				}
			}
		}
		return false;
	}

	/**
	 * True means the start was handed to the proxy path, not that it succeeded; false means the
	 * proxy path was not taken.
	 */
	public static boolean startActivityIfProxied(final AgilePlugin agilePlugin, final Activity activity, final Intent intent, final int requestCode, final Bundle options) {
		if(agilePlugin != null && intent != null && shouldProxyActivity(intent, activity, agilePlugin)) {
			startPluginActivityForResult(agilePlugin.getPluginInfo(), activity, intent, requestCode, options);
			return true;
		}
		return false;
	}

	/**
	 * Runs action once the plugin reaches the loaded-package install step, either on success or on
	 * a suspended report at or past that step, and detaches this listener by plugin name first. On
	 * failure the action never runs and nothing is logged.
	 */
	public static void installThenRun(PluginInfo pluginInfo, final Runnable action) {
		AgilePluginManager.instance().install(pluginInfo, InstallMode.INSTALL_LOADED_APK, new PluginInitListener() {
			@Override
			public void onInitSuccess(InstallResult result) {
				AgilePluginManager.instance().removePluginInitListener(result.pluginName, this);
				action.run();
			}

			@Override
			public void onInitFailure(InstallResult result) {

			}

			@Override
			public void onInitSuspend(InstallResult result) {
				Logger.debug(TAG, "plugin install by step: " + result.step);
				// Enum compareTo follows declaration order, so any step declared at or after
				// INSTALL_LOADED_APK counts as loaded enough.
				if (result.step.compareTo(InstallStep.INSTALL_LOADED_APK) >= 0) {
					AgilePluginManager.instance().removePluginInitListener(result.pluginName, this);
					action.run();
				}
			}
		}, null);
	}

	/**
	 * Uses the same order as shouldProxyService but resolves an activity, and an unresolved intent
	 * also returns true.
	 */
	public static boolean shouldProxyActivity(Intent intent, Context current, AgilePlugin agilePlugin) {
		if(!agilePlugin.isDynamicProxyEnable()) {
			return false;
		}
		ComponentInfo activityInfo = intent.resolveActivityInfo(current.getPackageManager(), 0);
		if(activityInfo == null) {
			return true;
		}
		if(agilePlugin.getBaseApplication().getPackageName().equals(activityInfo.packageName)) {
			//在宿主中
			return false;
		} else if(agilePlugin.getApplication().getPackageName().equals(activityInfo.packageName)) {
			//在插件中
			return true;
		} else {
			//其他插件
			return false;
		}
	}

	/**
	 * Returns true once the proxy check passes, even when plugin info is null and nothing is
	 * launched. The child launcher keeps the child and the request code for the final start.
	 */
	public static boolean startActivityFromChild(AgilePlugin agilePlugin, Activity current, Activity child, Intent intent, int requestCode, Bundle options) {
		if(agilePlugin != null && intent != null && child != null && shouldProxyActivity(intent, current, agilePlugin)) {
			PluginInfo pluginInfo = agilePlugin.getPluginInfo();
			if(pluginInfo != null) {
				startPluginActivity(pluginInfo, current, intent, new ActivityFromChildLauncher(current, child, requestCode, options));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works like the child variant, but the fragment launcher starts through
	 * startActivityFromFragment so the result is tied to the fragment.
	 */
	public static boolean startActivityFromFragment(AgilePlugin agilePlugin, Activity current, Fragment fragment, Intent intent, int requestCode, Bundle options) {
		if(agilePlugin != null && intent != null && fragment != null && shouldProxyActivity(intent, current, agilePlugin)) {
			PluginInfo pluginInfo = agilePlugin.getPluginInfo();
			if(pluginInfo != null) {
				startPluginActivity(pluginInfo, current, intent, new ActivityFromFragmentLauncher(current, fragment, requestCode, options));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * False covers both not proxied and a deferred or failed bind, so callers cannot tell these
	 * apart.
	 */
	public static boolean bindServiceIfProxied(AgilePlugin agilePlugin, Intent intent, ServiceConnection connection, int flags, Context context) {
		if(agilePlugin != null && intent != null && shouldProxyService(intent, context, agilePlugin)) {
			return bindProxyService(agilePlugin.getPluginInfo(), intent, connection, flags, context);
		} else {
			return false;
		}
	}

	/**
	 * Null means the service was not proxied or an argument was null; a non-null result comes from
	 * startProxyService.
	 */
	public static ComponentName resolveServiceComponent(AgilePlugin agilePlugin, Intent service, Context context) {
		if(agilePlugin != null && service != null && shouldProxyService(service, context, agilePlugin)) {
			PluginInfo pluginInfo = agilePlugin.getPluginInfo();
			return startProxyService(pluginInfo, service, context);
		} else {
			return null;
		}
	}

	/**
	 * Returns true after the proxy check even if plugin info is null, in which case
	 * startPluginActivityWithOptions does nothing.
	 */
	public static boolean startActivityFromContext(AgilePlugin agilePlugin, Context current, Intent intent, Bundle options) {
		if(agilePlugin != null && intent != null && shouldProxyActivity(intent, current, agilePlugin)) {
			PluginInfo pluginInfo = agilePlugin.getPluginInfo();
			startPluginActivityWithOptions(pluginInfo, intent, current, options);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Final step of an activity start: it receives the already wrapped intent, so implementations
	 * only choose which platform start method to call.
	 */
	public interface IntentStarter {
		void launch(Intent intent);
	}
}
