/*
 * Keeps loaded Typeface objects in a static table keyed by asset path, so each font file is read
 * from assets once per process. A failed load returns null and is not stored, so the next call for
 * that name tries again.
 */
package com.welmeno.deft.android.user;

import android.content.Context;
import android.graphics.Typeface;


import java.util.Hashtable;

public class FontCache
{
    public static Hashtable fontCache = new Hashtable();

    public FontCache()
    {
    }

    public static Typeface get(String name, Context context)
    {
        Typeface tf = (Typeface) fontCache.get(name);
        if (tf == null)
        {
            try
            {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e)
            {
                return null;
            }

            fontCache.put(name, tf);
        }
        return tf;
    }
}
