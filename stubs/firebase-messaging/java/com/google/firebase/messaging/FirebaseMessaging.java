// Stand-in for Firebase Messaging's FirebaseMessaging (outside library not served by any registry
// here): hands out this device's registration token, a random value made once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * Unlike Firebase, this token changes with every process.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "")
            + UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A task already completed with the token; its listeners run as the Task API runs them. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
