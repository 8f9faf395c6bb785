/*
 * Reads and writes per-account key/value settings through the inherited ecContentDb store, each
 * value as text. The typed getters ask the store with a null default, so a missing key and an
 * unreadable value both fall back to the caller's default. Each typed setter writes
 * String.valueOf, so its getter can read the value back.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;

/**
 * Per-account settings kept in EC_PREFERENCE as text; numbers and flags are stored as their
 * string form and a value that does not read back gives the default.
 */
public class PreferenceProcessor extends EcBaseProcessor {

    public PreferenceProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public String getString(long accountId, String key, String def) {
        return ecContentDb.getPreference(accountId, key, def);
    }

    public void setString(long accountId, String key, String value) throws EcException {
        ecContentDb.setPreference(accountId, key, value);
    }

    public long getLong(long accountId, String key, long def) {
        // Here null marks a missing key, and the caller's def is applied below rather than handed
        // to the store.
        String value = ecContentDb.getPreference(accountId, key, null);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setLong(long accountId, String key, long value) throws EcException {
        ecContentDb.setPreference(accountId, key, String.valueOf(value));
    }

    public boolean getBoolean(long accountId, String key, boolean def) {
        String value = ecContentDb.getPreference(accountId, key, null);
        if (value == null) {
            return def;
        }
        // Case is ignored, so "TRUE" reads as true; any other text, such as "1" or "yes", gives
        // def.
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        return def;
    }

    public void setBoolean(long accountId, String key, boolean value) throws EcException {
        ecContentDb.setPreference(accountId, key, String.valueOf(value));
    }

    public void clear(long accountId) {
        ecContentDb.clearPreference(accountId);
    }

    public void remove(long accountId, String key) {
        ecContentDb.removePreference(accountId, key);
    }

    public boolean contains(long accountId, String key) {
        return ecContentDb.contains(accountId, key);
    }
}
