package preferences;

import android.content.Context;

import app.fulfilment.callbacks.PreferencesStore;

/**
 * Single values in the app's PreferencesStore, for callers that hold only a Context.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    /**
     * apply() updates the in-memory values at once, so a get right after sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        new PreferencesStore(context).edit().putString(key, value).apply();
    }

    /**
     * The stored value as it was put, or null when the key is absent. Callers cast it to the type
     * they stored.
     */
    public static Object get(Context context, String key) {
        return new PreferencesStore(context).getAll().get(key);
    }
}
