/* Stand-in for an Answers custom event (not served here): a name and its attributes. */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {

    private final String mName;
    private final Map<String, String> mAttributes = new HashMap<>();

    public CustomEvent(String name) {
        mName = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }
}
