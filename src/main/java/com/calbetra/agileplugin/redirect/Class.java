/*
 * Stands in for java.lang.Class name and assignability queries. In plugin mode with optimized
 * startup, an Activity, Service, BroadcastReceiver or ContentProvider class whose name ends in an
 * underscore reports its name without that underscore. Each method checks the Redirect flags first
 * and otherwise falls back to the plain Class call.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

public class Class {

     /**
      * True when clazz extends any of the four Android component base classes; only such classes
      * have the trailing underscore stripped.
      */
     private static boolean asSubComponent(java.lang.Class<?> clazz) {
         return Activity.class.isAssignableFrom(clazz)
                 || Service.class.isAssignableFrom(clazz)
                 || BroadcastReceiver.class.isAssignableFrom(clazz)
                 || ContentProvider.class.isAssignableFrom(clazz);
    }

    public static String getName(java.lang.Class clazz) {
        // do nothing if current not in aPlugin runtime.
        if (!Redirect.isPluginMode()) {
            return clazz.getName();
        }

        if (!Redirect.isPluginOptStartUp()) {
            return clazz.getName();
        }

        String name = clazz.getName();
        // Example: a Service subclass named MainService_ yields MainService, while a helper class
        // named Foo_ keeps its underscore.
        if (name.endsWith("_") && asSubComponent(clazz)) {
            return name.substring(0, name.length() -1);
        }
        return clazz.getName();
    }

    public static String getSimpleName(java.lang.Class clazz) {
        // do nothing if current not in aPlugin runtime.
        if (!Redirect.isPluginMode()) {
            return clazz.getSimpleName();
        }

        if (!Redirect.isPluginOptStartUp()) {
            return clazz.getSimpleName();
        }

        String name = clazz.getSimpleName();
        // The same stripping applies to the simple name, so a class declared as HomeActivity_
        // reports HomeActivity.
        if (name.endsWith("_") && asSubComponent(clazz)) {
            return name.substring(0, name.length() -1);
        }
        return clazz.getSimpleName();
    }

    public static boolean isAssignableFrom(java.lang.Class<?> clazz, java.lang.Class<?> other) {
        // In plugin mode, any Activity subclass passed as clazz answers true when other is also an Activity.
        if (Redirect.isPluginMode() && Activity.class.isAssignableFrom(clazz)
                && other != null && Activity.class.isAssignableFrom(other)) {
            return true;
        }
        return clazz.isAssignableFrom(other) ? true : false;
    }
}
