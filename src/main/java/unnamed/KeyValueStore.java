package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings kept in one SharedPreferences file. */
public final class KeyValueStore {
    private final SharedPreferences prefs;

    private KeyValueStore(Context context) {
        prefs = context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper over the same named file, so every instance sees the same
     * values.
     */
    public static KeyValueStore getInstance(Context context) {
        return new KeyValueStore(context);
    }

    public void putString(String key, String value) {
        // apply writes to disk later, but a following getString sees the value at once.
        prefs.edit().putString(key, value).apply();
    }

    /** The empty string when the key was never set. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
