/*
 * Opens private SharedPreferences by name and writes one typed value through an editor chosen by a
 * Class token.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public abstract class PreferencesUtils {
    /**
     * Throws IllegalArgumentException at the first element not assignable to type; a null element
     * fails in getClass instead.
     */
    private static Set checkElementsType(Set set, Class type) {
        for (Object element : set) {
            if (!type.isAssignableFrom(element.getClass())) {
                throw new IllegalArgumentException("check type! target is " + type);
            }
        }
        return set;
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * type selects the put call, and value must be of that class or the cast throws; a Set may
     * hold only Strings. An unlisted type writes nothing, though apply still runs, and apply
     * persists asynchronously.
     */
    public static void putValue(SharedPreferences sharedPreferences, String key, Object value, Class type) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (type == Boolean.class) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (type == Integer.class) {
            edit.putInt(key, ((Integer) value).intValue());
        } else if (type == Float.class) {
            edit.putFloat(key, ((Float) value).floatValue());
        } else if (type == Long.class) {
            edit.putLong(key, ((Long) value).longValue());
        } else if (type == String.class) {
            edit.putString(key, (String) value);
        } else if (type == Set.class) {
            edit.putStringSet(key, checkElementsType((Set) value, String.class));
        }
        edit.apply();
    }
}
