/* Stand-in for the Answers kit (not served here). Plain: events are kept in memory, sent nowhere. */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<CustomEvent> mEvents = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        mEvents.add(event);
    }
}
