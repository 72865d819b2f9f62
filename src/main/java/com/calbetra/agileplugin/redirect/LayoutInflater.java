/*
 * Redirects inflation by resource id. When an inflater bound to a plugin context is asked for a
 * layout whose id carries the plugin package byte, it is cloned onto the HostRedirect application
 * and inflates there. isForceReplaceInflater unwraps the inflater's context chain looking for a
 * PluginContext. It then compares the high byte of the resource id with that of a known plugin
 * string id. Parser-based inflation passes through untouched.
 */
package com.calbetra.agileplugin.redirect;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.agileplugin.runtime.PluginContext;

import org.xmlpull.v1.XmlPullParser;

import pluginres.ResourceIds;

public class LayoutInflater {

    public static View inflate(android.view.LayoutInflater layoutInflater, int resource, ViewGroup root) {
        // No swap is tried until HostRedirect holds an application to clone onto.
        if (HostRedirect.getApplication() != null) {
            if (isForceReplaceInflater(layoutInflater, resource)) {
                return layoutInflater.cloneInContext(HostRedirect.getApplication()).inflate(resource, root);
            }
        }

        return layoutInflater.inflate(resource, root);
    }

    private static boolean isForceReplaceInflater(android.view.LayoutInflater layoutInflater, int resource) {
        Context context = layoutInflater.getContext();

        // An inflater whose context already uses the HostRedirect context's Resources needs no
        // swap.
        if (context.getResources() == HostRedirect.getContext().getResources()) {
            return false;
        }

        // Walks base contexts until it reaches a PluginContext or a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof PluginContext) {
                break;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof PluginContext) {
            // PluginStringRes.agile_plugin_host_resource 的 id 高8位标识是那个包的资源
            // 高8位标识一样意味着是同样是插件包内的id
            if ((ResourceIds.PluginStringRes.agile_plugin_host_resource & 0xFF000000)
                    == (resource & 0xFF000000)) {
                // Example: a plugin string id of 0x7f0a0001 and a layout id of 0x7f030002 both
                // mask to 0x7f000000, so the cloned inflater is used.
                return true;
            }
        }

        return false;
    }

    public static View inflate(android.view.LayoutInflater layoutInflater, XmlPullParser parser, ViewGroup root) {
        return layoutInflater.inflate(parser, root);
    }

    public static View inflate(android.view.LayoutInflater layoutInflater, int resource, ViewGroup root, boolean attachToRoot) {
        if (HostRedirect.getApplication() != null) {
            if (isForceReplaceInflater(layoutInflater, resource)) {
                return layoutInflater.cloneInContext(HostRedirect.getApplication()).inflate(resource, root, attachToRoot);
            }
        }

        return layoutInflater.inflate(resource, root, attachToRoot);
    }

    public static View inflate(android.view.LayoutInflater layoutInflater, XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        return layoutInflater.inflate(parser, root, attachToRoot);
    }
}
