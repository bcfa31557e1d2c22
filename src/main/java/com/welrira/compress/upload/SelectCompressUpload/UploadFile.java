/*
 * Uploads one compressed video with its form parameters and reports progress and outcome in the
 * notification that TrimmerActivity already posted. The constructor retitles the shared builder
 * and initializes the networking library. doInBackground builds the multipart request, feeds
 * upload progress into the notification and blocks until the request answers. onPostExecute turns
 * the returned code into Completed or Failed.
 */
package com.welrira.compress.upload.SelectCompressUpload;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class UploadFile extends AsyncTask<String, Integer, Long> {
  private String url;
  private Map<String, String> paramMap;
  private String fileKey;
  private NotificationManager mNotifyManager;
  private NotificationCompat.Builder mBuilder;
  private String filePath;
  /**
   * This is the same id TrimmerActivity uses, so upload progress replaces the compression
   * notification.
   */
  int id = 100;
  
  UploadFile(Context context, String url, Map<String, String> paramMap, String fileKey, NotificationManager mNotifyManager, NotificationCompat.Builder mBuilder, String filePath) {
    this.url = url;
    this.paramMap = paramMap;
    this.fileKey = fileKey;
    this.mNotifyManager = mNotifyManager;
    this.mBuilder = mBuilder;
    this.filePath = filePath;
    mBuilder.setContentTitle("File Uploading")
      .setContentText("In Progress")
      .setProgress(100, 0, false);
    mNotifyManager.notify(id, mBuilder.build());
    AndroidNetworking.initialize(context);
  }

  /**
   * The urls argument is ignored; the target and file come from the constructor.
   */
  protected Long doInBackground(String... urls) {
    File file = new File(filePath);
    ANRequest.MultiPartBuilder anRequestBuilder = AndroidNetworking.upload(url)
              .addMultipartFile(fileKey, file)
              .setTag("upload")
              .setPriority(Priority.HIGH);
      if (this.paramMap != null) {
        // Each map entry becomes a text part next to the file part named by fileKey.
        anRequestBuilder.addMultipartParameter(this.paramMap);
      }
      ANRequest anRequest = anRequestBuilder.build();
      anRequest.setUploadProgressListener(new UploadProgressListener() {
          @Override
          public void onProgress(long bytesUploaded, long totalBytes) {
          // Multiplying in long before dividing keeps precision: 250 of 1000 bytes gives 25.
          int progress = (int) (bytesUploaded * 100 / totalBytes);
          System.out.println(progress);
          mBuilder.setProgress(100, progress, false);
          mNotifyManager.notify(id, mBuilder.build());
          }
      });
   
      // getAsString enqueues the request and answers on the main thread, so doInBackground waits
      // for the answer: 0 when the upload succeeded, -1 when it failed.
      final CountDownLatch answered = new CountDownLatch(1);
      // A one-element array lets the listeners, which can only capture effectively final locals,
      // set the result; countDown and await make that write visible to this thread.
      final long[] result = {0L};
      anRequest.getAsString(new StringRequestListener() {
          @Override
          public void onResponse(String response) {
              System.out.println(response); 
              answered.countDown();
          }
          @Override
          public void onError(ANError error) {
          System.out.println(error); 
          result[0] = -1L;
          answered.countDown();
          }
      });
      try {
        answered.await();
      } catch (InterruptedException e) {
        // An interrupted wait counts as a failed upload.
        result[0] = -1L;
      }
      return result[0];
  }

  protected void onProgressUpdate(Integer... progress) {
    System.out.println(progress[0]);
  }

  protected void onPostExecute(Long result) {
      System.out.println("Done");
      // Any non-zero code, from an error response or an interrupted wait, shows Failed and removes
      // the progress bar.
      if (result == 0L) {
        mBuilder.setContentText("Completed").setProgress(100,100,false);
      } else {
        mBuilder.setContentText("Failed").setProgress(0,0,false);
      }
      mNotifyManager.notify(id, mBuilder.build());
  }
}
