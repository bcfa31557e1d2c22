package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the networking library's entry point, on OkHttp: one shared client, and builders
 * of requests that use it.
 */
public class AndroidNetworking {
  private static OkHttpClient client;

  public static synchronized void initialize(Context context) {
    if (client == null) {
      client = new OkHttpClient();
    }
  }

  public static ANRequest.MultiPartBuilder upload(String url) {
    return new ANRequest.MultiPartBuilder(client, url);
  }
}
