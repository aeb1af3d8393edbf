// Stand-in for Firebase Analytics (Google's SDK is not served here and needs Google's servers):
// only the members the app calls. It keeps the values it is given and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public String userId;
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        // A null value is kept as an entry, whereas Firebase Analytics removes the user property
        // when it is given null.
        userProperties.put(name, value);
    }
}
