/*
 * Hosts the trimmer for one picked video and runs the steps after trimming. onCreate reads the
 * extras from SelectCompressUpload into fields and prepares the notification and trimmer view; the
 * trimmer then calls getResult, cancelAction or onError. getResult answers the JavaScript call,
 * then compress runs with a listener that updates the notification and, on success, starts
 * UploadFile with the stored url, fileKey, parameters and output path. The builder and manager are
 * shared with UploadFile, so one notification shows compression and then upload progress.
 */
package com.welrira.compress.upload.SelectCompressUpload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.widget.Toast;

import com.selnoren.rhymso.R;
import com.video_trim.K4LVideoTrimmer;
import com.video_trim.interfaces.OnK4LVideoListener;
import com.video_trim.interfaces.OnTrimVideoListener;
import com.vincent.videocompressor.VideoCompress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class TrimmerActivity extends CordovaActivity implements OnTrimVideoListener, OnK4LVideoListener {
  
  private K4LVideoTrimmer mVideoTrimmer;
  private ProgressDialog mProgressDialog;
  /**
   * UploadFile uses the same id, so both update one notification.
   */
  int id = 100;
  private NotificationCompat.Builder mBuilder;
  private NotificationManager mNotifyManager;
  private String url;
  private String fileKey;
  private Long trimDuration;
  private Integer quality;
  private Map<String, String> paramMap;
  /**
   * Field initializers run in order, so id is already 100 here and the channel id becomes
   * CHANNEL_ID_100.
   */
  private String CHANNEL_ID = "CHANNEL_ID_" + id;

  private String path = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trimmer);

    final Intent extraIntent = getIntent();

    if (extraIntent != null) {
      this.path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
      this.url = extraIntent.getStringExtra("URL");
      this.fileKey = extraIntent.getStringExtra("FILE_KEY");
      // Defaults apply only when an extra is absent: 10 for the trim duration, and 1, the
      // low-quality branch in compress, for quality.
      this.trimDuration =  extraIntent.getLongExtra("TRIM_DURATION", 10);
      this.quality = extraIntent.getIntExtra("QUALITY", 1);
      String paramMapStr = extraIntent.getStringExtra("PARAM_MAP");
      try {
        // The map exists before parsing starts, so a missing or malformed PARAM_MAP leaves an
        // empty map, or the entries read before the failure, rather than null.
        this.paramMap = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(paramMapStr);
        Iterator<String> keys = jObject.keys();
        while( keys.hasNext() ){
            String key = keys.next();
            String value = jObject.getString(key);
            this.paramMap.put(key, value);
        }
      } catch (Exception e) {
          e.printStackTrace();
      }
    }
    // On API 26 and up the channel must exist before anything is posted on it, so it is created
    // before the builder is used.
    createNotificationChannel();
    mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
          .setSmallIcon(R.mipmap.icon)
          .setContentTitle("File Compression")
          .setContentText("In progress")
          .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setCancelable(false);
    mProgressDialog.setMessage("Trimming");


    mVideoTrimmer = findViewById(R.id.timeLine);
    if (mVideoTrimmer != null) {
      //set maximum duration of the video
      mVideoTrimmer.setMaxDuration(this.trimDuration.intValue());
      mVideoTrimmer.setOnTrimVideoListener(this);
      mVideoTrimmer.setOnK4LVideoListener(this);
      // The trimmed output and the later compressed file both go into a compressed folder at the
      // external storage root, which is created here when absent.
      String compressedDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/compressed/";

      File mediaStorageDir = new File(compressedDirPath);
      if (!mediaStorageDir.exists()){
        mediaStorageDir.mkdirs();
      }

      mVideoTrimmer.setDestinationPath(mediaStorageDir.getAbsolutePath());
      mVideoTrimmer.setVideoURI(Uri.parse(this.path));
      mVideoTrimmer.setVideoInformationVisibility(true);
    }
  }

  @Override
  public void onTrimStarted() {
    mProgressDialog.show();
  }


  @Override
  public void getResult(final Uri uri) {
    String encodedImageString = "";
    // The thumbnail comes from the original picked video path, not from the trimmed result at uri.
    Bitmap bitmap = retriveVideoFrameFromVideo(this.path);

    if (bitmap != null) {
      ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
      // PNG is lossless, so the value 100 has no effect; with Base64.DEFAULT the encoded text
      // includes line breaks.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
      byte[] b = byteArrayBitmapStream.toByteArray();
      encodedImageString = Base64.encodeToString(b, Base64.DEFAULT);
    }

    try {
      JSONObject message = new JSONObject();
      message.put("path", uri.getPath());
      message.put("thumbnail", encodedImageString);
      
      // The JavaScript call is answered now, before compression and upload run; their outcome is
      // shown only in the notification.
      SelectCompressUpload.callbackContext.success(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    if (this.paramMap == null) {
      this.paramMap = new HashMap<String, String>(); 
    }
    // The thumbnail is also sent as the thumb form field of the upload, replacing any thumb key
    // from the caller.
    this.paramMap.put("thumb", encodedImageString);
    mProgressDialog.cancel();

    // Each call gets a new file name from the current time in milliseconds plus a .3gp suffix.
    String compressedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/compressed/" + System.currentTimeMillis() + ".3gp";
    
    compress(uri.getPath(), compressedFilePath);
    finish();
  }

  @Override
  public void cancelAction() {
    mProgressDialog.cancel();
    mVideoTrimmer.destroy();
    finish();
  }

  @Override
  public void onError(final String message) {
    mProgressDialog.cancel();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void onVideoPrepared() {
  }

  public void compress(String srcPath, final String destPath) {
    VideoCompress.CompressListener listener = new VideoCompress.CompressListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess() {
        System.out.println("Finished");
        mBuilder.setContentText("Completed").setProgress(100,100,false);
        mNotifyManager.notify(id, mBuilder.build());
        // url, paramMap and fileKey are read from the activity fields set in onCreate and
        // getResult; destPath is the compressed file to upload.
        new UploadFile(TrimmerActivity.this, url, paramMap, fileKey, mNotifyManager, mBuilder, destPath).execute("");
      }

      @Override
      public void onFail() {
        System.out.println("Failed");
        // A progress of 0 of 0 with indeterminate false removes the progress bar from the
        // notification.
        mBuilder.setContentText("Failed").setProgress(0,0,false);
        mNotifyManager.notify(id, mBuilder.build());
      }

      @Override
      public void onProgress(float percent) {
        System.out.println(percent);
        // percent is treated as 0 to 100 and truncated, so 42.7 shows as 42.
        mBuilder.setProgress(100,(int) percent, false);
        mNotifyManager.notify(id, mBuilder.build());
      }
    };
    // Quality 1, 2 and 3 select low, medium and high compression; any other value starts no
    // compression and so no upload.
    switch (this.quality) {
      case 1:
        VideoCompress.compressVideoLow(srcPath, destPath, listener);
        break;
      case 2:
        VideoCompress.compressVideoMedium(srcPath, destPath, listener);
        break;
      case 3:
        VideoCompress.compressVideoHigh(srcPath, destPath, listener);
        break;
    }
  }

  private void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        CharSequence name = "channel_name";
        String description = "channel_description";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Sound, lights and vibration are off so the frequent progress updates stay silent.
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
  }
  public static Bitmap retriveVideoFrameFromVideo(String videoPath) {
    // MINI_KIND asks for a small thumbnail; the result can be null, which getResult handles by
    // sending an empty thumbnail string.
    return ThumbnailUtils.createVideoThumbnail(videoPath,
              MediaStore.Images.Thumbnails.MINI_KIND);
  }
}
