// Stand-in for Firebase Messaging's RemoteMessage (outside library not served by any registry
// here): one push with its data payload (key to value); the host makes one with the public
// constructor.
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
