package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for the networking library's listener of a request answered as text.
 */
public interface StringRequestListener {
  void onResponse(String response);

  void onError(ANError error);
}
