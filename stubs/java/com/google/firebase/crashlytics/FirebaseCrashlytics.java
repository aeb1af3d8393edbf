// Stand-in for Firebase Crashlytics (Google's SDK is not served here and needs Google's servers):
// only the members the app calls. It keeps the value it is given and sends nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public String userId;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            // Created without any FirebaseApp, whereas Crashlytics' getInstance throws
            // IllegalStateException when the default FirebaseApp has not been initialized.
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }
}
