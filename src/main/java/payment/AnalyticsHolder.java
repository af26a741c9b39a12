/*
 * Static, process-wide slot for a Firebase Analytics instance; null until assigned.
 */
package payment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHolder {

    public static FirebaseAnalytics analytics;

}
