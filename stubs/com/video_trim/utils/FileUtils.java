package com.video_trim.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the video trimmer library's FileUtils: turns the file URIs the plugin passes back
 * into paths.
 */
public class FileUtils {
  public static String getPath(Context context, Uri uri) {
    // Returns the URI's path as it is and ignores the context; the library's version also resolves
    // content URIs into file paths.
    return uri.getPath();
  }
}
