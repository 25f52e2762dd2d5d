// Stand-in for Firebase Auth's AuthResult (what signInWithCustomToken's Task yields).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
