package org.velrolia.lib.ads;

import android.os.Build;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.velrolia.klara.ResultHandler;

/**
 * Posts events as form fields to the collect endpoint. clientId is sent as the client id and
 * application as the app id; the base class logs the same events over UDP.
 */
public final class AnalyticsTracker extends AdLoggingCallback {

  public OkHttpClient client;

  public AnalyticsTracker() {
    super(null, null);
  }

  public final void sendEvent(final String name, final String detail, final String id) {
    var builder = new FormBody.Builder();
    String uuid = clientId;
    builder
        .add("t", "event")
        .add("v", "1")
        .add("tid", "UA-XXXXXXXX-X")
        .add("cid", uuid)
        .add("ds", "app");
    String appId = application;
    builder
        .add("aid", appId)
        .add("an", appId)
        .add("av", Build.VERSION.RELEASE)
        .add("ea", detail)
        .add("el", id);

    // name goes to ec, detail to ea and id to el. The request is asynchronous, and exceptions from
    // enqueue are caught.
    builder.add("ec", name);
    okhttp3.RequestBody formBody = builder.build();
    okhttp3.Request request =
        new okhttp3.Request.Builder()
            .url("http://www.google-analytics.com/collect")
            .post(formBody)
            .build();
    try {
      OkHttpClient client1 = this.client;
      ResultHandler callback = new ResultHandler(7);
      client1.newCall(request).enqueue(callback);
    } catch (Exception e) {
    }
  }
}
