// Stand-in for the crash reporting kit: the real SDK is not served. It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
