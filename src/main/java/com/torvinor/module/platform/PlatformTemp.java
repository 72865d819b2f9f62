/*
 * An abstract base whose members all have empty or neutral defaults, so a subclass overrides only
 * the calls its channel handles. It stores two strings, env and gameResType, which are set from
 * outside and read back unchanged. Query methods return 0, null or false by default, and every
 * action and lifecycle method has an empty body. No member calls another, so overrides can be
 * added or left out in any order.
 */
package com.torvinor.module.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.module.platform.data.GameData;

import java.util.Map;

/**
 * The template a channel plug-in extends (loaded by PlatformModule by class name). The platform
 * hands the game's calls on to it: login, logout, exit, pay, role events and the activity
 * lifecycle. A member the plug-in does not override does nothing.
 */
public abstract class PlatformTemp {
    /**
     * Starts as "" rather than null, so a plug-in that reads it before setEnv is called gets an
     * empty string; gameResType below does the same.
     */
    private String env = "";
    private String gameResType = "";

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getGameResType() {
        return gameResType;
    }

    public void setGameResType(String gameResType) {
        this.gameResType = gameResType;
    }

    /** 102/103: the platform asks before logging out; 104: switching role does not log out. */
    public int getLogoutType() {
        // 0 is not one of the codes 102, 103 or 104, so by default the plug-in asks for none of
        // those logout behaviours.
        return 0;
    }

    /** 200/201: the platform asks before exiting. */
    public int getExitType() {
        // 0 is neither 200 nor 201, so by default the plug-in does not ask for a prompt before
        // exiting.
        return 0;
    }

    public String getAccountName() {
        // null, not "", stands for "no name"; a caller that shows or concatenates the result must
        // check for null first.
        return null;
    }

    public Map<String, Object> getCreateOrderSpecialInfo() {
        // null rather than an empty map, so a caller that merges these entries into an order must
        // check for null.
        return null;
    }

    public boolean hasCustomerService() {
        return false;
    }

    public boolean hasForum() {
        return false;
    }

    public boolean hasUserCenter() {
        return false;
    }

    public void appOnCreate(Application app) {}

    public void attachBaseContext(Context context) {}

    public void init() {}

    public void login() {}

    public void logout() {}

    public void exit() {}

    public void exitGame() {}

    public void onEnterGame(GameData gameData) {}

    public void onCreateRole(GameData gameData) {}

    public void onLevelUp(GameData gameData) {}

    public void onSetLanguage(Map<String, Object> params, String fileName) {}

    public void onSetLanguageFailed(Map<String, Object> params) {}

    public void onOrderPay(Map<String, Object> payParams) {}

    public void getProductList(Map<String, Object> data) {}

    /**
     * amount is a boxed Integer and may be null; an override that unboxes it must check for null
     * first, or it throws NullPointerException.
     */
    public void pay(Integer amount, String gameProductId, String productName, String productDesc, String expend,
                    String roleId, String currency, String serverId, String extraInfo, GameData gameData) {}

    public void openCustomerService() {}

    public void openForum() {}

    public void openUserCenter() {}

    public void onAppBackground() {}

    public void onAppForward() {}

    public void onNewIntent(Intent intent) {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onStart() {}

    public void onStop() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onBackPressed() {}

    public void onRestart() {}

    public void onResume() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
