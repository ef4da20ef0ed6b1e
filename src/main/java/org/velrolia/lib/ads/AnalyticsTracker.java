package org.velrolia.lib.ads;

import android.os.Build;

import androidx.appcompat.app.I;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.velrolia.klara.ResultHandler;

/**
 * Posts events as form fields to the collect endpoint. Field a is sent as the client id and field
 * b as the app id.
 */
public final class AnalyticsTracker extends I {

  public OkHttpClient client;

  public final void sendEvent(final String name, final String detail, final String id) {
    var builder = new FormBody.Builder();
    String uuid = (String) a;
    builder
        .add("t", "event")
        .add("v", "1")
        .add("tid", "UA-XXXXXXXX-X")
        .add("cid", uuid)
        .add("ds", "app");
    String appId = (String) this.b;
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
