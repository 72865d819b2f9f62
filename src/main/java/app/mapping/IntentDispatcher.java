/*
 * Delivers broadcast intents to a plugin's manifest receivers. Receivers are picked either by
 * explicit component or by action plus intent filters. Each is invoked directly when its mapped
 * process is the current one; otherwise it is handed to a transit service in that process through
 * an explicit service intent.
 */
package app.mapping;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.plugin.support.Logger;
import model.PluginInfo;
import app.plugin.LogTagFactory;
import app.plugin.ProcessUtils;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import java.lang.reflect.Constructor;
import java.util.List;

public final class IntentDispatcher {

	public static void dispatchBroadcast(Intent intent, Context context, PluginPackage loadedPluginPackage, PluginInfo pluginInfo) {
		// An explicit component, or failing that the selector's component, picks one receiver by
		// class name; a component in another package ends the call with no action matching.
		ComponentName intentComponent = intent.getComponent();
		if(intentComponent == null && intent.getSelector() != null) {
			intentComponent = intent.getSelector().getComponent();
		}
		if(intentComponent != null) {
			if(intentComponent.getPackageName().equals(loadedPluginPackage.packageInfo.packageName)) {
				ComponentRecord receiver = loadedPluginPackage.getReceiver(intentComponent.getClassName());
				sendBroadcastToStaticReceiver(intent, context, loadedPluginPackage.apkPath, receiver, pluginInfo);
			}
			return;
		}
		String action = intent.getAction();
		if(!TextUtils.isEmpty(action)) {
			// receiversByAction only narrows the candidates by action, and each one is then
			// checked against its full filters; a missing entry means no receiver.
			List<ComponentRecord> matchedReceivers = loadedPluginPackage.receiversByAction.get(action);
			if(matchedReceivers == null) {
				return;
			}
			for(ComponentRecord matchedReceiver : matchedReceivers) {
				//招到对应处理receiver
                boolean matched = IntentMatcher.matchesAnyFilter(context, intent, matchedReceiver.filters);
                if(matched) {
                    sendBroadcastToStaticReceiver(intent, context, loadedPluginPackage.apkPath, matchedReceiver, pluginInfo);
                }
			}
		} else {
			Logger.warn(LogTagFactory.create("IntentDispatcher"), "sendBroadcastToStaticReceiver action null, intent:" + intent);
		}
	}

	/**
	 * {@link DynamicProxyHelper#sendBroadcastToReceiver(PluginInfo, String, Intent, Context)}
	 * @param receiverName 若已知receiver name, 精确调用一个receiver
	 */
	public static void dispatchBroadcastToReceiver(Intent intent, String receiverName, Context context, PluginPackage loadedPluginPackage, PluginInfo pluginInfo) {
		// getReceiver may yield null for an unknown name, which sendBroadcastToStaticReceiver
		// ignores.
		ComponentRecord receiver = loadedPluginPackage.getReceiver(receiverName);
		sendBroadcastToStaticReceiver(intent, context, loadedPluginPackage.apkPath, receiver, pluginInfo);
	}

	/**
	 * 同进程直接调用receiver，否则转换为startTransitService处理
	 * @param pluginName 插件名
	 * @param dynamicReceiver broadcast组件信息
	 */
	public static void sendBroadcastToStaticReceiver(Intent intent, Context context, String pluginName, ComponentRecord dynamicReceiver, PluginInfo pluginInfo) {
		if(dynamicReceiver != null) {
			// The component key is compared with the current process name to choose direct
			// delivery over the transit service.
			String key = ProxyManager.getInstance().getComponentKey(dynamicReceiver);

			//如果在相同进程，直接在此发送
			if (ProcessUtils.getProcessName(context).equals(key)) {
				// The receiver is built once by reflection through the plugin class loader, using
				// a public no-argument constructor, and cached on the record. If that fails, the
				// record stays empty and the next broadcast tries again.
				if (dynamicReceiver.receiver == null) {
					try {
						AgilePlugin loadedPlugin = AgilePluginManager.instance().getPlugin(pluginName);
						ClassLoader pathLoader = loadedPlugin.getClassLoader();
						Class<?> receiverClass = pathLoader.loadClass(dynamicReceiver.component.name);
						Constructor<?> receiverConstructor = receiverClass.getConstructor(new Class<?>[] {});
						dynamicReceiver.receiver = (BroadcastReceiver) receiverConstructor.newInstance(new Object[] {});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (dynamicReceiver.receiver != null) {
					// Delivered synchronously on the calling thread.
					dynamicReceiver.receiver.onReceive(context, intent);
				} else {
					Logger.debug(LogTagFactory.create(pluginName),
							"sendBroadcastToStaticReceiver create receiver fail:" + dynamicReceiver.component.name);
				}
				return;
			}

			String suitProcessName = ProxyManager.getInstance().getComponentKey(dynamicReceiver);
			//找到转换的service组件名
			ComponentName componentName = ProxyManager.getInstance().resolveComponent(suitProcessName);

			if(componentName != null) {
				// The transit intent carries the receiver class, the plugin info, the incoming
				// intent and a broadcast type tag, so one explicit service start holds the whole
				// delivery.
				Intent newIntent = new Intent();
				newIntent.setComponent(componentName);
				newIntent.putExtra("agile_component_name", dynamicReceiver.component.name);
				newIntent.putExtra("agile_plugin_info", pluginInfo.toBundle());
				newIntent.putExtra("agile_real_intent", intent);
				newIntent.putExtra("agile_transit_type", "transit_type_broadcast");
				context.startService(newIntent);

			}
		}
	}
}
