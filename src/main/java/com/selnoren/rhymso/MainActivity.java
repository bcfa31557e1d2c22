/*
 * A Cordova activity: the base onCreate reads the app's config, which sets launchUrl, so loadUrl
 * must come after it.
 */
package com.selnoren.rhymso;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: loads the page that config.xml's content src names.
 */
public class MainActivity extends CordovaActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadUrl(launchUrl);
  }
}
