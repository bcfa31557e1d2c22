package com.video_trim.interfaces;

import android.net.Uri;

/**
 * Stand-in for the video trimmer library's listener of a trim: started, done with the trimmed
 * file, cancelled, or failed with a message.
 */
public interface OnTrimVideoListener {
  void onTrimStarted();

  void getResult(Uri uri);

  void cancelAction();

  void onError(String message);
}
