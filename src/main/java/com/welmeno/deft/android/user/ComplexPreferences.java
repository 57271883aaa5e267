/*
 * Stores arbitrary objects in SharedPreferences as Gson JSON strings and reads them back into a
 * requested class. Each instance owns one editor: putObject and clearObject only stage changes,
 * and nothing is saved until commit is called on that same instance. getComplexPreferences builds
 * a new instance on every call, so edits staged on one instance are not seen by another. The
 * static helpers all use the private DEFT_object_prefs file and commit at once.
 */
package com.welmeno.deft.android.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welmeno.deft.android.model.UserDetails;
import com.welmeno.deft.android.model.UserNotificationDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class ComplexPreferences
{
    /**
     * Overwritten by every getComplexPreferences call, so it holds only the most recently built
     * instance.
     */
    private static ComplexPreferences complexPreferences;
    Type typeOfObject = new TypeToken<Object>()
    {
    }.getType();
    private Context context;
    private SharedPreferences.Editor editor;
    private static Gson GSON = new Gson();
    private SharedPreferences preferences;

    private ComplexPreferences(Context context, String namePreferences, int mode)
    {
        this.context = context;

        // A null or empty name falls back to the same file the static helpers use.
        if (namePreferences == null || namePreferences.equals(""))
        {
            namePreferences = "DEFT_object_prefs";
        }

        preferences = context.getSharedPreferences(namePreferences, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode)
    {
        complexPreferences = new ComplexPreferences(context, namePreferences, mode);
        return complexPreferences;
    }

    /**
     * Lists only saved keys, not ones still staged in the editor. If reading fails, the list comes
     * back empty or partly filled.
     */
    public ArrayList getAllKeys()
    {
        ArrayList keysKist = new ArrayList();
        Map<String, ?> keys;

        try
        {
            keys = preferences.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet())
            {
                keysKist.add(entry.getKey());
            }
        } catch (Exception ignored)
        {
        }

        return keysKist;
    }

    /**
     * Rejects a null object or an empty key before staging the JSON string. The value is not saved
     * until commit.
     */
    public void putObject(String key, Object object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("object is null");
        }

        if (key == null || key.equals(""))
        {
            throw new IllegalArgumentException("key is empty or null");
        }

        editor.putString(key, GSON.toJson(object));
    }

    /**
     * commit() writes synchronously, blocking the calling thread until the file is saved; its
     * boolean result is dropped.
     */
    public void commit()
    {
        editor.commit();
    }

    public void clearObject()
    {
        editor.clear();
    }

    /**
     * Returns null for a missing key. A stored string that Gson cannot parse into the requested
     * class is reported as an IllegalArgumentException naming the key.
     */
    public <T> T getObject(String key, Class<T> a)
    {
        String gson = preferences.getString(key, null);
        if (gson == null)
        {
            return null;
        } else
        {
            try
            {
                return GSON.fromJson(gson, a);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
            }
        }
    }

    /**
     * Commits immediately, which also saves any changes staged earlier on this instance. Failures
     * are ignored.
     */
    public void deleteKey(String key)
    {
        try
        {
            editor.remove(key);
            editor.commit();
        } catch (Exception e)
        {
        }
    }

    public static void setNotitficationDetails(String userId, UserNotificationDetails userNotificationDetails, Context context)
    {
        ComplexPreferences complexPreferences = getComplexPreferences(context, "DEFT_object_prefs", Context.MODE_PRIVATE);
        complexPreferences.putObject(userId, userNotificationDetails);
        complexPreferences.commit();
    }

    public static UserNotificationDetails getNotificationObj(Context context, String Userid)
    {
        ComplexPreferences complexPreferences = getComplexPreferences(context, "DEFT_object_prefs", Context.MODE_PRIVATE);

        UserNotificationDetails userNotificationDetails = complexPreferences.getObject(Userid, UserNotificationDetails.class);
        return userNotificationDetails;
    }

    public static void saveUserDetails(String key, UserDetails userDetails
            , Context context)
    {
        ComplexPreferences complexPreferences = getComplexPreferences(context, "DEFT_object_prefs", Context.MODE_PRIVATE);
        complexPreferences.putObject(key, userDetails);
        complexPreferences.commit();
    }

    public static UserDetails getUserDetails(Context context, String key)
    {
        ComplexPreferences complexPreferences = getComplexPreferences(context, "DEFT_object_prefs", Context.MODE_PRIVATE);
        UserDetails userDetails = complexPreferences.getObject(key, UserDetails.class);
        return userDetails;
    }

    /**
     * clear() empties the whole DEFT_object_prefs file, so every stored object is removed, not
     * only the current user's.
     */
    public static void clearCurrentUser(Context context)
    {
        ComplexPreferences complexPreferences = getComplexPreferences(context, "DEFT_object_prefs", Context.MODE_PRIVATE);
        complexPreferences.clearObject();
        complexPreferences.commit();
    }
}
