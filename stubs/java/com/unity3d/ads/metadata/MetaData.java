/* Stand-in for the Unity Ads SDK's MetaData: collects key/value pairs with set, and commit stores
 * them in the stand-in's SharedPreferences file "unityads_metadata" (private mode), under the same
 * keys (booleans, ints, longs and floats keep their type, anything else is stored as its string). */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Context mContext;
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public MetaData(Context context) {
        mContext = context;
    }

    public void set(String key, Object value) {
        mValues.put(key, value);
    }

    public void commit() {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
            else if (v == null) editor.remove(e.getKey());
            else editor.putString(e.getKey(), String.valueOf(v));
        }
        editor.commit();
        Log.d("UnityAds", "MetaData committed: " + mValues);
    }
}
