// Stand-in for Firebase Authentication (not served here): one shared instance that signs no one
// in; the app only obtains it.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }
}
