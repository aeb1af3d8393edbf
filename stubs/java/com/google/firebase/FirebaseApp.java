// Stand-in for Firebase's FirebaseApp (Google's SDK is not served here and needs Google's
// servers): only the member the app calls. It keeps the context it is given.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            // Creates the instance from the context alone, whereas Firebase reads the default
            // options from resources and returns null when they are missing.
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
