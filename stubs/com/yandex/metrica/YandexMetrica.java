// Stand-in for AppMetrica's analytics SDK: events are written to the log, nothing is sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class YandexMetrica {
    static final String TAG = "AppMetrica";

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activated for " + context.getPackageName());
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity tracking on");
    }

    public static void reportEvent(String name, Map<String, Object> attributes) {
        Log.i(TAG, name + " " + attributes);
    }
}
