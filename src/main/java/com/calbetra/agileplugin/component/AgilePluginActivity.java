/*
 * Lets one Activity subclass run either as an ordinary activity or as a plugin inside another,
 * real activity that acts as its host. Every override first checks the inherited mIsPluginMode
 * flag. When the flag is false, the call goes straight to the Activity implementation. When it is
 * true, the call goes to the host in mRealActivity, or to Super together with that host, or is
 * answered here with a fixed value. Only initContext turns plugin mode on, and it must run before
 * the rest so the host and base context are in place. Theme, inflater and layout handling stay on
 * this object, so resources resolve through the attached base context while the window and views
 * belong to the host.
 */
package com.calbetra.agileplugin.component;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.calbetra.agileplugin.redirect.Redirect;

import java.util.List;

/**
 * Abstract base for concrete plugin activities. The flag, host and context fields it reads are
 * inherited from SuperPluginActivity, since none of them is declared here.
 */
public abstract class AgilePluginActivity extends SuperPluginActivity {
    /**
     * Fixed value returned by getActivityType for every instance, in either mode.
     */
    public static final int ACTIVITY_TYPE_PLUGIN = 1;
    /**
     * Style resource last stored by setTheme in plugin mode. 0 means none has been set, and
     * getTheme applies it only when it is non-zero.
     */
    private int mThemeResource = 0;
    /**
     * Theme created on the first plugin-mode getTheme call and kept afterwards, so styles applied
     * later by setTheme build up on the same object. It stays null in normal mode.
     */
    private Resources.Theme mTheme = null;

    @Override
    public void attachBaseContext(Context context) {
        if (mIsPluginMode) {
            super.attachBaseContext(mApplication);
        } else {
            super.attachBaseContext(context);
        }
    }

    /**
     * ContextWrapper.attachBaseContext throws IllegalStateException when a base context is already
     * set. So call this only once, and only on an instance that has no base yet. Once it returns,
     * every override below takes its plugin branch.
     */
    public void initContext(Activity activity, Context context) {
        this.mRealActivity = activity;
        this.mApplication = context;
        this.mIsPluginMode = true;
        attachBaseContext(mApplication);
    }

    public boolean isPluginMode() {
        return this.mIsPluginMode;
    }

    @Override
    public Resources.Theme getTheme() {
        if (!mIsPluginMode)
            return super.getTheme();

        if (mTheme == null)
        {
            mTheme = super.getTheme();
            if ( mThemeResource != 0)
                onApplyThemeResource(mTheme, mThemeResource, true);
        }
        return mTheme;
    }

    /**
     * Same path as setTheme, so in plugin mode it also changes the host window background.
     */
    public void setThemeResource(int resid ) {
        setTheme(resid);
    }

    @Override
    public void setTheme(int resid) {
        if(!mIsPluginMode) {
            super.setTheme(resid);
            return;
        }

        if (resid != mThemeResource) {
            mThemeResource = resid;
            // Arguments are evaluated left to right, so getTheme() has already created mTheme by
            // the time mTheme == null is read, and the flag passed is false. The plugin branch of
            // onApplyThemeResource does not read the flag. On the first call getTheme has already
            // applied the new resource, and this line applies it to the same theme once more.
            onApplyThemeResource(getTheme(), mThemeResource, (mTheme == null));
            // Values are read back from the theme after the style is applied. Indices follow this
            // array's order: 0 is windowBackground and 1 is windowIsTranslucent.
            TypedArray ta = getTheme().obtainStyledAttributes(new int[]
                    {android.R.attr.windowBackground,
                    android.R.attr.windowIsTranslucent,
                    android.R.attr.windowAnimationStyle});
            // Translucent themes get a transparent window, others the theme's window background
            boolean isTranslucent = ta.getBoolean(1, false);
            if ( isTranslucent ) {
                // In plugin mode getWindow returns the host window, so it is the host's background
                // that changes.
                getWindow().setBackgroundDrawable(new ColorDrawable(0));
            } else {
                // The value named theme is the drawable resource id behind windowBackground. If it
                // is 0, the attribute is unset or not a resource reference, and the current
                // background is kept.
                int theme = ta.getResourceId(0, 0);
                if ( theme != 0) {
                    getWindow().setBackgroundDrawable(getResources().getDrawable(theme));
                }
            }
            // Returns the TypedArray to the framework's pool; it must not be read after this.
            ta.recycle();
        }
    }

    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        if(!mIsPluginMode) {
            super.onApplyThemeResource(theme, resid, first);
            return;
        }
        theme.applyStyle(resid, true);
    }

    /**
     * In plugin mode the application object comes from Redirect.getApplication instead of
     * Activity.getApplication.
     */
    public Application _getApplication() {
        if(!mIsPluginMode) {
            return super.getApplication();
        }
        return Redirect.getApplication();
    }

    /**
     * Runtime permission requests exist from API 23, so on older versions this does nothing in
     * either mode. In plugin mode the request is made on the host, so the framework delivers
     * results to the host. This class's own plugin-mode onRequestPermissionsResult does nothing.
     */
    public void _requestPermissions(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if(!mIsPluginMode) {
                requestPermissions(permissions, requestCode);
                return;
            }
            mRealActivity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * In plugin mode the host is asked, by reflection, for a public method named
     * _requestWindowFeature that takes an int. getMethod only finds public methods, inherited ones
     * included.
     */
    public boolean _requestWindowFeature(int featureId) {
        if(!mIsPluginMode) {
            return super.requestWindowFeature(featureId);
        }
        try {
            return (boolean) mRealActivity.getClass()
                    .getMethod("_requestWindowFeature", int.class)
                    .invoke(mRealActivity, featureId);
        } catch (Exception e) {
        }
        // Reached whenever the reflective call fails: the host lacks the method, it throws, or a
        // null result fails the unboxing cast inside the try.
        return false;
    }

    /**
     * In plugin mode the code is stored on the host, so the host's result is what the caller of
     * startActivityForResult receives when the host finishes.
     */
    public void _setResult(int result) {
        if(!mIsPluginMode) {
            super.setResult(result);
            return;
        }
        mRealActivity.setResult(result);
    }

    public void _setResult(int result, Intent data) {
        if(!mIsPluginMode) {
            super.setResult(result, data);
            return;
        }
        mRealActivity.setResult(result, data);
    }

    /**
     * Returns this object in both modes, never the host.
     */
    public Activity getPluginActivity() {
        return this;
    }

    public int getActivityType() {
        return ACTIVITY_TYPE_PLUGIN;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if(!mIsPluginMode) {
            super.addContentView(view, params);
            return;
        }
        mRealActivity.addContentView(view, params);
    }

    @Override
    public void closeContextMenu() {
        if(!mIsPluginMode) {
            super.closeContextMenu();
            return;
        }
        mRealActivity.closeContextMenu();
    }

    @Override
    public void closeOptionsMenu() {
        if(!mIsPluginMode) {
            super.closeOptionsMenu();
            return;
        }
        mRealActivity.closeOptionsMenu();
    }

    @Override
    public PendingIntent createPendingResult(int i, Intent intent, int i1) {
        if(!mIsPluginMode) {
            return super.createPendingResult(i, intent, i1);
        }
        return mRealActivity.createPendingResult(i, intent, i1);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        if(!mIsPluginMode) {
            return super.dispatchGenericMotionEvent(motionEvent);
        }
        return Super.dispatchGenericMotionEvent(mRealActivity, motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.dispatchKeyEvent(keyEvent);
        }
        return Super.dispatchKeyEvent(mRealActivity, keyEvent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.dispatchKeyShortcutEvent(keyEvent);
        }
        return Super.dispatchKeyShortcutEvent(mRealActivity, keyEvent);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if(!mIsPluginMode) {
            return super.dispatchPopulateAccessibilityEvent(accessibilityEvent);
        }
        return Super.dispatchPopulateAccessibilityEvent(mRealActivity, accessibilityEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if(!mIsPluginMode) {
            return super.dispatchTouchEvent(motionEvent);
        }
        return Super.dispatchTouchEvent(mRealActivity, motionEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        if(!mIsPluginMode) {
            return super.dispatchTrackballEvent(motionEvent);
        }
        return Super.dispatchTrackballEvent(mRealActivity, motionEvent);
    }

    @Override
    public void finish() {
        if(!mIsPluginMode) {
            super.finish();
            return;
        }
        mRealActivity.finish();
    }

    @Override
    public void finishActivity(int i) {
        if(!mIsPluginMode) {
            super.finishActivity(i);
            return;
        }
        mRealActivity.finishActivity(i);
    }

    @Override
    public void finishFromChild(Activity activity) {
        if(!mIsPluginMode) {
            super.finishFromChild(activity);
            return;
        }
        mRealActivity.finishFromChild(activity);
    }

    @Override
    public ActionBar getActionBar() {
        if(!mIsPluginMode) {
            return super.getActionBar();
        }
        return mRealActivity.getActionBar();
    }

    @Override
    public int getChangingConfigurations() {
        if(!mIsPluginMode) {
            return super.getChangingConfigurations();
        }
        return mRealActivity.getChangingConfigurations();
    }

    @Override
    public ComponentName getComponentName() {
        if(!mIsPluginMode) {
            return super.getComponentName();
        }
        return mRealActivity.getComponentName();
    }

    @Override
    public View getCurrentFocus() {
        if(!mIsPluginMode) {
            return super.getCurrentFocus();
        }
        return mRealActivity.getCurrentFocus();
    }

    @Override
    public FragmentManager getFragmentManager() {
        if(!mIsPluginMode) {
            return super.getFragmentManager();
        }
        return mRealActivity.getFragmentManager();
    }

    @Override
    public Intent getIntent() {
        if(!mIsPluginMode) {
            return super.getIntent();
        }
        return mRealActivity.getIntent();
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        if(!mIsPluginMode) {
            return super.getLastNonConfigurationInstance();
        }
        return mRealActivity.getLastNonConfigurationInstance();
    }

    /**
     * Inflater built the first time plugin mode asks getSystemService for the layout inflater. It
     * is null until then and reused afterwards.
     */
    private LayoutInflater mInflater;

    @Override
    public LayoutInflater getLayoutInflater() {
        if(!mIsPluginMode) {
            return super.getLayoutInflater();
        }
        return LayoutInflater.from(this);
    }

    @Override
    public LoaderManager getLoaderManager() {
        if(!mIsPluginMode) {
            return super.getLoaderManager();
        }
        return mRealActivity.getLoaderManager();
    }

    @Override
    public String getLocalClassName() {
        if(!mIsPluginMode) {
            return super.getLocalClassName();
        }
        return mRealActivity.getLocalClassName();
    }

    @Override
    public MenuInflater getMenuInflater() {
        if(!mIsPluginMode) {
            return super.getMenuInflater();
        }
        return mRealActivity.getMenuInflater();
    }

    @Override
    public int getRequestedOrientation() {
        if(!mIsPluginMode) {
            return super.getRequestedOrientation();
        }
        return mRealActivity.getRequestedOrientation();
    }

    @Override
    public Object getSystemService(String key) {
        if(!mIsPluginMode) {
            return super.getSystemService(key);
        }
        if (Context.LAYOUT_INFLATER_SERVICE.equals(key)) {
            if (mInflater == null) {
                // The clone keeps the host inflater's factories but is bound to this object, so
                // inflated views take their resources and theme from this plugin context. It is
                // built once, and every later request returns the same instance.
                mInflater = LayoutInflater.from(mRealActivity).cloneInContext(this);
            }
            return mInflater;
        } else if ( Context.SEARCH_SERVICE.equals(key)
                 || Context.WINDOW_SERVICE.equals(key) ) {
            // Window and search services come from the host, which owns the window this plugin's
            // views are shown in.
            return mRealActivity.getSystemService(key);
        }
        return super.getSystemService(key);
    }

    @Override
    public int getTaskId() {
        if(!mIsPluginMode) {
            return super.getTaskId();
        }
        return mRealActivity.getTaskId();
    }

    @Override
    public Window getWindow() {
        if(!mIsPluginMode) {
            return super.getWindow();
        }
        return mRealActivity.getWindow();
    }

    @Override
    public WindowManager getWindowManager() {
        if(!mIsPluginMode) {
            return super.getWindowManager();
        }
        return mRealActivity.getWindowManager();
    }

    @Override
    public void invalidateOptionsMenu() {
        if(!mIsPluginMode) {
            super.invalidateOptionsMenu();
            return;
        }
        mRealActivity.invalidateOptionsMenu();
    }

    @Override
    public boolean isChangingConfigurations() {
        if(!mIsPluginMode) {
            return super.isChangingConfigurations();
        }
        return mRealActivity.isChangingConfigurations();
    }

    @Override
    public boolean isFinishing() {
        if(!mIsPluginMode) {
            return super.isFinishing();
        }
        return mRealActivity.isFinishing();
    }

    @Override
    public boolean isTaskRoot() {
        if(!mIsPluginMode) {
            return super.isTaskRoot();
        }
        return mRealActivity.isTaskRoot();
    }

    @Override
    public boolean moveTaskToBack(boolean b) {
        if(!mIsPluginMode) {
            return super.moveTaskToBack(b);
        }
        return mRealActivity.moveTaskToBack(b);
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
        if(!mIsPluginMode) {
            super.onActionModeFinished(actionMode);
            return;
        }
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        if(!mIsPluginMode) {
            super.onActionModeStarted(actionMode);
            return;
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        if(!mIsPluginMode) {
            super.onActivityResult(i, i1, intent);
            return;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if(!mIsPluginMode) {
            super.onAttachFragment(fragment);
            return;
        }
        Super.onAttachFragment(mRealActivity, fragment);
    }

    @Override
    public void onAttachedToWindow() {
        if(!mIsPluginMode) {
            super.onAttachedToWindow();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        if(!mIsPluginMode) {
            super.onBackPressed();
            return;
        }
        Super.onBackPressed(mRealActivity);
    }

    @Override
    public void onChildTitleChanged(Activity activity, CharSequence charSequence) {
        if(!mIsPluginMode) {
            super.onChildTitleChanged(activity, charSequence);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if(!mIsPluginMode) {
            super.onConfigurationChanged(configuration);
            return;
        }
        Super.onConfigurationChanged(mRealActivity, configuration);
    }

    @Override
    public void onContentChanged() {
        if(!mIsPluginMode) {
            super.onContentChanged();
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(!mIsPluginMode) {
            return super.onContextItemSelected(item);
        }
        return false;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        if(!mIsPluginMode) {
            super.onContextMenuClosed(menu);
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        if(!mIsPluginMode) {
            super.onCreate(bundle);
            return;
        }
        Super.onCreate(mRealActivity, bundle);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if(!mIsPluginMode) {
            super.onCreateContextMenu(menu, view, menuInfo);
            return;
        }
    }

    @Override
    public CharSequence onCreateDescription() {
        if(!mIsPluginMode) {
            return super.onCreateDescription();
        }
        return null;
    }

    @Deprecated
    @Override
    public Dialog onCreateDialog(int i, Bundle bundle) {
        if(!mIsPluginMode) {
            return super.onCreateDialog(i, bundle);
        }
        return null;
    }

    @Deprecated
    @Override
    public Dialog onCreateDialog(int i) {
        if(!mIsPluginMode) {
            return super.onCreateDialog(i);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!mIsPluginMode) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onCreatePanelMenu(int i, Menu menu) {
        if(!mIsPluginMode) {
            return super.onCreatePanelMenu(i, menu);
        }
        return false;
    }

    @Override
    public View onCreatePanelView(int i) {
        if(!mIsPluginMode) {
            return super.onCreatePanelView(i);
        }
        return null;
    }

    @Override
    public boolean onCreateThumbnail(Bitmap bitmap, Canvas canvas) {
        if(!mIsPluginMode) {
            return super.onCreateThumbnail(bitmap, canvas);
        }
        return false;
    }

    @Override
    public View onCreateView(String s, Context context, AttributeSet attributeSet) {
        if(!mIsPluginMode) {
            return super.onCreateView(s, context, attributeSet);
        }
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attributeSet) {
        if(!mIsPluginMode) {
            return super.onCreateView(parent, name, context, attributeSet);
        }
        return Super.onCreateView(mRealActivity, parent, name, context, attributeSet);
    }

    @Override
    public void onDestroy() {
        if(!mIsPluginMode) {
            super.onDestroy();
            return;
        }
        Super.onDestroy(mRealActivity);
    }

    @Override
    public void onDetachedFromWindow() {
        if(!mIsPluginMode) {
            super.onDetachedFromWindow();
            return;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        if(!mIsPluginMode) {
            return super.onGenericMotionEvent(motionEvent);
        }
        return Super.onGenericMotionEvent(mRealActivity, motionEvent);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.onKeyDown(i, keyEvent);
        }
        return Super.onKeyDown(mRealActivity, i, keyEvent);
    }

    @Override
    public boolean onKeyLongPress(int i, KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.onKeyLongPress(i, keyEvent);
        }
        return Super.onKeyLongPress(mRealActivity, i, keyEvent);
    }

    @Override
    public boolean onKeyMultiple(int i, int i1, KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.onKeyMultiple(i, i1, keyEvent);
        }
        return Super.onKeyMultiple(mRealActivity, i, i1, keyEvent);
    }

    @Override
    public boolean onKeyShortcut(int i, KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.onKeyShortcut(i, keyEvent);
        }
        return Super.onKeyShortcut(mRealActivity, i, keyEvent);
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        if(!mIsPluginMode) {
            return super.onKeyUp(i, keyEvent);
        }
        return Super.onKeyUp(mRealActivity, i, keyEvent);
    }

    @Override
    public void onLowMemory() {
        if(!mIsPluginMode) {
            super.onLowMemory();
            return;
        }
        Super.onLowMemory(mRealActivity);
    }

    @Override
    public boolean onMenuItemSelected(int i, MenuItem item) {
        if(!mIsPluginMode) {
            return super.onMenuItemSelected(i, item);
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int i, Menu menu) {
        if(!mIsPluginMode) {
            return super.onMenuOpened(i, menu);
        }
        return false;
    }

    @Override
    public boolean onNavigateUp() {
        if(!mIsPluginMode) {
            return super.onNavigateUp();
        }
        return false;
    }

    @Override
    public boolean onNavigateUpFromChild(Activity activity) {
        if(!mIsPluginMode) {
            return super.onNavigateUpFromChild(activity);
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(!mIsPluginMode) {
            super.onNewIntent(intent);
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!mIsPluginMode) {
            return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        if(!mIsPluginMode) {
            super.onOptionsMenuClosed(menu);
            return;
        }
    }

    @Override
    public void onPanelClosed(int i, Menu menu) {
        if(!mIsPluginMode) {
            super.onPanelClosed(i, menu);
            return;
        }
    }

    @Override
    public void onPause() {
        if(!mIsPluginMode) {
            super.onPause();
            return;
        }
        Super.onPause(mRealActivity);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        if(!mIsPluginMode) {
            super.onPostCreate(bundle);
            return;
        }
        Super.onPostCreate(mRealActivity, bundle);
    }

    @Override
    public void onPostResume() {
        if(!mIsPluginMode) {
            super.onPostResume();
            return;
        }
        Super.onPostResume(mRealActivity);
    }

    @Deprecated
    @Override
    public void onPrepareDialog(int i, Dialog dialog) {
        if(!mIsPluginMode) {
            super.onPrepareDialog(i, dialog);
            return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!mIsPluginMode) {
            return super.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onPreparePanel(int i, View view, Menu menu) {
        if(!mIsPluginMode) {
            return super.onPreparePanel(i, view, menu);
        }
        return false;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        if(!mIsPluginMode) {
            super.onProvideKeyboardShortcuts(data, menu, deviceId);
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] is) {
        if(!mIsPluginMode) {
            super.onRequestPermissionsResult(i, strings, is);
            return;
        }
    }

    @Override
    public void onRestart() {
        if(!mIsPluginMode) {
            super.onRestart();
            return;
        }
        Super.onRestart(mRealActivity);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if(!mIsPluginMode) {
            super.onRestoreInstanceState(bundle);
            return;
        }
        Super.onRestoreInstanceState(mRealActivity, bundle);
    }

    @Override
    public void onResume() {
        if(!mIsPluginMode) {
            super.onResume();
            return;
        }
        Super.onResume(mRealActivity);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        if(!mIsPluginMode) {
            return super.onRetainNonConfigurationInstance();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if(!mIsPluginMode) {
            super.onSaveInstanceState(bundle);
            return;
        }
        Super.onSaveInstanceState(mRealActivity, bundle);
    }

    @Override
    public boolean onSearchRequested() {
        if(!mIsPluginMode) {
            return super.onSearchRequested();
        }
        return false;
    }

    @Override
    public void onStart() {
        if(!mIsPluginMode) {
            super.onStart();
            return;
        }
        Super.onStart(mRealActivity);
    }

    @Override
    public void onStateNotSaved() {
        if(!mIsPluginMode) {
            super.onStateNotSaved();
            return;
        }
    }

    @Override
    public void onStop() {
        if(!mIsPluginMode) {
            super.onStop();
            return;
        }
        Super.onStop(mRealActivity);
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        if(!mIsPluginMode) {
            super.onTitleChanged(title, color);
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if(!mIsPluginMode) {
            return super.onTouchEvent(motionEvent);
        }
        return Super.onTouchEvent(mRealActivity, motionEvent);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        if(!mIsPluginMode) {
            return super.onTrackballEvent(motionEvent);
        }
        return Super.onTrackballEvent(mRealActivity, motionEvent);
    }

    @Override
    public void onTrimMemory(int level) {
        if(!mIsPluginMode) {
            super.onTrimMemory(level);
            return;
        }
        Super.onTrimMemory(mRealActivity, level);
    }

    @Override
    public void onUserInteraction() {
        if(!mIsPluginMode) {
            super.onUserInteraction();
            return;
        }
    }

    @Override
    public void onUserLeaveHint() {
        if(!mIsPluginMode) {
            super.onUserLeaveHint();
            return;
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        if(!mIsPluginMode) {
            super.onVisibleBehindCanceled();
            return;
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if(!mIsPluginMode) {
            super.onWindowAttributesChanged(attrs);
            return;
        }
        Super.onWindowAttributesChanged(mRealActivity, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(!mIsPluginMode) {
            super.onWindowFocusChanged(hasFocus);
            return;
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        if(!mIsPluginMode) {
            return super.onWindowStartingActionMode(callback, type);
        }
        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if(!mIsPluginMode) {
            return super.onWindowStartingActionMode(callback);
        }
        return null;
    }

    @Override
    public void openContextMenu(View view) {
        if(!mIsPluginMode) {
            super.openContextMenu(view);
            return;
        }
        mRealActivity.openContextMenu(view);
    }

    @Override
    public void openOptionsMenu() {
        if(!mIsPluginMode) {
            super.openOptionsMenu();
            return;
        }
        mRealActivity.openOptionsMenu();
    }

    @Override
    public void overridePendingTransition(int i, int i1) {
        if(!mIsPluginMode) {
            super.overridePendingTransition(i, i1);
            return;
        }
        mRealActivity.overridePendingTransition(i, i1);
    }

    @Override
    public void recreate() {
        if(!mIsPluginMode) {
            super.recreate();
            return;
        }
        mRealActivity.recreate();
    }

    @Override
    public void registerForContextMenu(View view) {
        if(!mIsPluginMode) {
            super.registerForContextMenu(view);
            return;
        }
        mRealActivity.registerForContextMenu(view);
    }

    @Override
    public void setContentView(int i) {
        if(!mIsPluginMode) {
            super.setContentView(i);
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(i, null);
        mRealActivity.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        if(!mIsPluginMode) {
            super.setContentView(view);
            return;
        }
        mRealActivity.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(!mIsPluginMode) {
            super.setContentView(view, params);
            return;
        }
        mRealActivity.setContentView(view, params);
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        if(!mIsPluginMode) {
            super.setFinishOnTouchOutside(finish);
            return;
        }
        mRealActivity.setFinishOnTouchOutside(finish);
    }

    @Override
    public void setIntent(Intent intent) {
        if(!mIsPluginMode) {
            super.setIntent(intent);
            return;
        }
        mRealActivity.setIntent(intent);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if(!mIsPluginMode) {
            super.setRequestedOrientation(requestedOrientation);
            return;
        }
        mRealActivity.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setTitle(CharSequence title) {
        if(!mIsPluginMode) {
            super.setTitle(title);
            return;
        }
        mRealActivity.setTitle(title);
    }

    @Override
    public void setVisible(boolean visible) {
        if(!mIsPluginMode) {
            super.setVisible(visible);
            return;
        }
        mRealActivity.setVisible(visible);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if(!mIsPluginMode) {
            return super.startActionMode(callback);
        }
        return mRealActivity.startActionMode(callback);
    }

    @Override
    public void startActivities(Intent[] intents) {
        if(!mIsPluginMode) {
            super.startActivities(intents);
            return;
        }
        mRealActivity.startActivities(intents);
    }

    @Override
    public void startActivity(Intent intent) {
        if(!mIsPluginMode) {
            super.startActivity(intent);
            return;
        }
        mRealActivity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(!mIsPluginMode) {
            super.startActivityForResult(intent, requestCode);
            return;
        }
        mRealActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity activity, Intent intent, int requestCode) {
        if(!mIsPluginMode) {
            super.startActivityFromChild(activity, intent, requestCode);
            return;
        }
        mRealActivity.startActivityFromChild(activity, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if(!mIsPluginMode) {
            super.startActivityFromFragment(fragment, intent, requestCode);
            return;
        }
        mRealActivity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if(!mIsPluginMode) {
            return super.startActivityIfNeeded(intent, requestCode);
        }
        return mRealActivity.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public void startManagingCursor(Cursor cursor) {
        if(!mIsPluginMode) {
            super.startManagingCursor(cursor);
            return;
        }
        mRealActivity.startManagingCursor(cursor);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        if(!mIsPluginMode) {
            return super.startNextMatchingActivity(intent);
        }
        return mRealActivity.startNextMatchingActivity(intent);
    }

    @Override
    public void stopManagingCursor(Cursor cursor) {
        if(!mIsPluginMode) {
            super.stopManagingCursor(cursor);
            return;
        }
        mRealActivity.stopManagingCursor(cursor);
    }

    @Override
    public void unregisterForContextMenu(View view) {
        if(!mIsPluginMode) {
            super.unregisterForContextMenu(view);
            return;
        }
        mRealActivity.unregisterForContextMenu(view);
    }
}
