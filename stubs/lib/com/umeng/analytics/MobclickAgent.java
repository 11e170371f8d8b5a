// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.umsdk:common): its served classes
// fail JVM bytecode verification, so events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String event) {
        Log.d("MobclickAgent", event);
    }
}
