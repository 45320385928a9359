// Stand-in for Firebase Messaging's RemoteMessage (Firebase's servers can't be had here): a
// message read from the extras of the intent the messaging service received. getData() holds the
// message's own keys (not the "google.", "gcm." and other transport keys), getFrom() the sender,
// and getNotification() the "gcm.notification.*" / "gcm.n.*" fields, or null when there are none.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                return new Notification(extras);
            }
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final String tag;

        Notification(Bundle extras) {
            title = field(extras, "title");
            body = field(extras, "body");
            icon = field(extras, "icon");
            tag = field(extras, "tag");
        }

        private static String field(Bundle extras, String name) {
            String value = extras.getString("gcm.n." + name);
            return value != null ? value : extras.getString("gcm.notification." + name);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getTag() {
            return tag;
        }
    }
}
