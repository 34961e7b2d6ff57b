/*
 * Stand-in for the Alibaba push receiver (com.alibaba.sdk.android.push.MessageReceiver): a
 * BroadcastReceiver for action com.alibaba.sdk.android.push.RECEIVE that reads its intent and
 * calls onNotification or onMessage. Extras:
 *   "type"      "notification" or "message" (anything else is ignored)
 *   notification: "title", "summary", "extraMap" (a JSON object String of String values, optional)
 *   message:      "messageId", "title", "content"
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra("type");
        if ("notification".equals(type)) {
            onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    extraMap(intent.getStringExtra("extraMap")));
        } else if ("message".equals(type)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                    intent.getStringExtra("content")));
        }
    }

    private static Map<String, String> extraMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // not a JSON object: no extras
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);
}
