/*
 * Checks the plugin's side of the coolMethod call, with a fresh app and bridge for every test.
 * Each test sends a call through JsBridge and reads what the activity did through its shadow: the
 * storage permissions it asked for, the picker it started with request code 512, errors answered
 * straight away, the trimmer intent built from the call's arguments, and nothing started after a
 * cancelled pick. The last test runs the picker activity itself over a clip written into Movies.
 */
package com.welrira.compress.upload.SelectCompressUpload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.vincent.filepicker.activity.VideoPickActivity;
import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectCompressUploadTest {
  private JsBridge js;
  private ShadowActivity app;

  @Before
  public void startApp() {
    js = new JsBridge();
    app = shadowOf(js.activity);
  }

  @Test
  public void pluginFromConfigAsksForStorage() throws Exception {
    js.exec("coolMethod", JsBridge.coolMethodArgs("http://127.0.0.1/upload", 1));
    // assertArrayEquals compares in order, so write must be asked for before read.
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
        app.getLastRequestedPermission().requestedPermissions);
  }

  @Test
  public void coolMethodOpensVideoPicker() throws Exception {
    js.exec("coolMethod", JsBridge.coolMethodArgs("http://127.0.0.1/upload", 1));
    // Takes the oldest start-for-result, which is the one this coolMethod call made.
    ShadowActivity.IntentForResult picker = app.getNextStartedActivityForResult();
    assertEquals(VideoPickActivity.class.getName(), picker.intent.getComponent().getClassName());
    assertEquals(512, picker.requestCode);
    assertEquals(1, picker.intent.getIntExtra("MaxNumber", 0));
    assertFalse(picker.intent.getBooleanExtra("IsNeedCamera", true));
  }

  @Test
  public void unknownActionAndMissingKeyReachJavaScriptAsErrors() throws Exception {
    // Granted storage: the plugin asks for nothing, so any started activity would be the call's.
    shadowOf(js.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    // Cordova's encoding: "F" for failure, keepCallback 0, then status 7 (invalid action) and the
    // callback id, with "s" marking a string. The leading 22 is the length of the rest: 3 + 1 + 2
    // + 1 + 15.
    assertEquals("22 F07 cb sInvalid action", js.exec("hotMethod", "[{}]"));
    // Arguments with no fileKey, paramMap or other settings make reading them throw a
    // JSONException, which Cordova answers with status 8. Here the length is 18: 3 + 1 + 2 + 1 +
    // 11.
    assertEquals("18 F08 cb sJSON error", js.exec("coolMethod", "[{\"url\":\"http://127.0.0.1/upload\"}]"));
    // Neither failed call opened the picker.
    assertNull(app.getNextStartedActivityForResult());
  }

  @Test
  public void pickedVideoGoesToTrimmerWithTheCallsSettings() throws Exception {
    js.exec("coolMethod", JsBridge.coolMethodArgs("http://127.0.0.1/upload", 3));
    Intent trimmer = js.pick("/sdcard/Movies/clip.mp4");
    assertEquals(TrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
    assertEquals("/sdcard/Movies/clip.mp4", trimmer.getStringExtra("EXTRA_VIDEO_PATH"));
    assertEquals("http://127.0.0.1/upload", trimmer.getStringExtra("URL"));
    assertEquals("video", trimmer.getStringExtra("FILE_KEY"));
    // Compared as text, so this holds only while the keys keep the order they had in the call.
    assertEquals("{\"user\":\"7\",\"title\":\"Song\"}", trimmer.getStringExtra("PARAM_MAP"));
    // getLongExtra gives its default 0 when the extra was stored as an int, so this also checks
    // that the value is passed as a long.
    assertEquals(1L, trimmer.getLongExtra("TRIM_DURATION", 0));
    assertEquals(3, trimmer.getIntExtra("QUALITY", 0));
  }

  @Test
  public void cancelledPickStartsNothing() throws Exception {
    js.exec("coolMethod", JsBridge.coolMethodArgs("http://127.0.0.1/upload", 1));
    // Robolectric also records a start-for-result among the plainly started activities; clearing
    // them leaves only what happens after the cancelled result.
    Intent picker = app.getNextStartedActivity();
    app.clearNextStartedActivities();
    app.receiveResult(picker, Activity.RESULT_CANCELED, null);
    assertNull(app.getNextStartedActivity());
  }

  @Test
  public void pickerListsMoviesAndReturnsTheTappedOne() throws Exception {
    // 20 frames at 10 frames a second, which is why the duration expected below is 2000 ms.
    File video = JsBridge.video("clip.mp4", 20);
    VideoPickActivity picker = Robolectric.buildActivity(VideoPickActivity.class).setup().get();
    ListView list = (ListView) shadowOf(picker).getContentView();
    // Assumes that clip.mp4 is the first movie the picker lists.
    assertEquals("clip.mp4", list.getItemAtPosition(0));
    list.performItemClick(null, 0, 0);
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    ArrayList<VideoFile> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("ResultPickVideo");
    assertEquals(video.getPath(), result.get(0).getPath());
    // 20 frames / 10 frames a second = 2 s, read from the file in milliseconds.
    assertEquals(2000, result.get(0).getDuration());
  }
}
