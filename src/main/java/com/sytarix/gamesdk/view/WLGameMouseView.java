/*
 * Wraps a mouse view that lives in a hot-fix plugin, so host layouts use an ordinary FrameLayout
 * while the real class comes from the plugin at run time. Construction looks the plugin up, loads
 * the class with the plugin's class loader, calls its Context constructor with the plugin's
 * Application and adds the result full size. Any missing plugin or reflective failure leaves the
 * wrapper empty with a logged warning. Children are removed on detach and the cached view is added
 * back on attach, so one instance is reused across window cycles.
 */
package com.sytarix.gamesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import java.lang.reflect.Constructor;

import app.plugin.support.Logger;

public class WLGameMouseView extends FrameLayout {

    /**
     * Holds the plugin view for reuse across detach and attach; null means loading failed and
     * attach adds nothing.
     */
    private RelativeLayout mRelativeLayout;

    public WLGameMouseView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips re-adding while the view still has a parent, e.g. right after construction,
        // because adding a child that already has a parent throws IllegalStateException.
        if (mRelativeLayout != null && mRelativeLayout.getParent() == null) {
            addView(mRelativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Children are dropped on detach and the plugin view is added again on attach.
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public WLGameMouseView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public WLGameMouseView(Context context, AttributeSet attr, int styleAttr) {
        super(context, attr, styleAttr);

        if(mRelativeLayout == null){
            AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin("com.sytarix.hotfix.sdk");
            if(agilePlugin != null){
                try{
                    // 从插件的类加载器中创建实际的视图
                    Class<?> viewClass = agilePlugin.getClassLoader().loadClass("com.obrevo.mobile.view.ObrevoMouseView");
                    // Requires a public Context-only constructor on the plugin class;
                    // NoSuchMethodException falls into the catch below.
                    Constructor<?> constructor = viewClass.getConstructor(Context.class);
                    // A class that does not extend RelativeLayout fails this cast before
                    // assignment, leaving the field null.
                    mRelativeLayout =(RelativeLayout) constructor.newInstance(agilePlugin.getApplication());
                    addView(mRelativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    Logger.warn("插件","获取【ObrevoMouseView】成功");
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.warn("插件","获取【ObrevoMouseView】失败");
                }

            } else {
                Logger.warn("插件","插件还未成功初始化");
            }
        } else {
            Logger.warn("插件","ObrevoMouseView already added");
        }
    }
}
