/* Stand-in for the Crashlytics kit (not served here). Plain: it reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
