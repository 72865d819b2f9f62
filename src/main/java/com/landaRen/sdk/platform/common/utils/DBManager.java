package com.landaRen.sdk.platform.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved accounts of the device (the list the account picker shows), kept as JSON in the
 * SDK's preferences. Saving an account again (same uid and type) replaces it and stamps its
 * login time; a TapTap login replaces the earlier TapTap account.
 */
public class DBManager {
    private static final String PREFS = "mdk_accounts";
    private static final String KEY = "accounts";
    private static final int TYPE_GUEST = 3;
    private static final int TYPE_TAPTAP = 4;
    private static final DBManager INSTANCE = new DBManager();

    private final Gson gson = new Gson();
    private SharedPreferences prefs;
    private long lastId = 0;

    public static DBManager getInstance() {
        return INSTANCE;
    }

    /** Opens the store with the SDK's context; the calls below do nothing before it. */
    public synchronized void init() {
        Context context = MDKConfig.getInstance().getActivity();
        if (context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            for (Account account : load()) {
                lastId = Math.max(lastId, account.getId());
            }
        }
    }

    private List<Account> load() {
        if (prefs == null) {
            return new ArrayList<>();
        }
        List<Account> list = gson.fromJson(prefs.getString(KEY, "[]"), new TypeToken<List<Account>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    private void store(List<Account> accounts) {
        if (prefs != null) {
            prefs.edit().putString(KEY, gson.toJson(accounts)).apply();
        }
    }

    /** Saves the account as the latest login and gives it back with its id. */
    public synchronized Account saveOrUpdate(Account account) {
        if (account == null || prefs == null) {
            return account;
        }
        List<Account> accounts = load();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account saved = accounts.get(i);
            if (saved.getUid().equals(account.getUid()) && saved.getType() == account.getType()) {
                account.setId(saved.getId());
                accounts.remove(i);
            }
        }
        if (account.getId() == 0) {
            account.setId(++lastId);
        }
        account.setLoginTime(System.currentTimeMillis());
        accounts.add(account);
        store(accounts);
        return account;
    }

    public synchronized Account saveTapTapAccount(Account account) {
        account.setType(TYPE_TAPTAP);
        List<Account> accounts = load();
        List<Account> kept = new ArrayList<>();
        for (Account saved : accounts) {
            if (saved.getType() != TYPE_TAPTAP) {
                kept.add(saved);
            }
        }
        store(kept);
        return saveOrUpdate(account);
    }

    public synchronized Account saveGuestAccount(Account account) {
        account.setType(TYPE_GUEST);
        return saveOrUpdate(account);
    }

    public synchronized void deleteById(long id) {
        List<Account> accounts = load();
        List<Account> kept = new ArrayList<>();
        for (Account saved : accounts) {
            if (saved.getId() != id) {
                kept.add(saved);
            }
        }
        store(kept);
    }

    public synchronized void deleteGuest() {
        List<Account> kept = new ArrayList<>();
        for (Account saved : load()) {
            if (saved.getType() != TYPE_GUEST) {
                kept.add(saved);
            }
        }
        store(kept);
    }

    /** Every saved account, the latest login first. */
    public synchronized List<Account> getAllByLoginTime(boolean withTapTap) {
        List<Account> result = new ArrayList<>();
        for (Account saved : load()) {
            if (withTapTap || saved.getType() != TYPE_TAPTAP) {
                result.add(saved);
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getLoginTime(), a.getLoginTime()));
        return result;
    }

    /** The latest login that was not a TapTap login, or null. */
    public synchronized Account getFirstNotTapTap() {
        List<Account> all = getAllByLoginTime(false);
        return all.isEmpty() ? null : all.get(0);
    }
}
