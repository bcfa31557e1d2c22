/*
 * Stands in for the page's JavaScript so tests can drive the plugin through Cordova's real bridge.
 * The constructor builds MainActivity, finds its web view by id 100, and sends the "gap_init"
 * prompt to get the bridge secret. It then takes the "_cordovaNative" interface; exec and messages
 * both present that secret, so every instance must finish its constructor before either is called.
 * pick answers the picker activity that an earlier exec started and hands back whatever the plugin
 * started next. The static helpers build coolMethod's argument JSON, write small noise videos into
 * the Movies folder, and run the main looper until a condition holds.
 */
package com.welrira.compress.upload.SelectCompressUpload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.selnoren.rhymso.MainActivity;
import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays cordova.js's part: starts the app and calls the plugin through Cordova's bridge. Also
 * makes the small videos that the tests pick.
 */
class JsBridge {
  /**
   * Robolectric's setup runs create, start and resume, so the launch page has been loaded and the
   * web view exists before the constructor looks for it.
   */
  final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final ExposedJsApi api;
  /**
   * Read once from the handshake; each exec and retrieveJsMessages call must present this same
   * value.
   */
  private final int secret;

  JsBridge() {
    SystemWebView webView = activity.findViewById(100);
    // The prompt's answer is read back from this result object, so the receiver has nothing to do.
    JsPromptResult result = new JsPromptResult(r -> { });
    // The page that MainActivity loaded is the origin that the bridge trusts.
    webView.getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), "", "gap_init:0", result);
    // If the answer is not a number, parseInt throws here and the bridge is never used.
    secret = Integer.parseInt(result.getStringResult());
    api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
  }

  /**
   * cordova.exec(ok, fail, "SelectCompressUpload", action, args) with callback id "cb"; returns
   * what the plugin answered at once.
   */
  String exec(String action, String argsJson) throws Exception {
    // Every call uses the callback id "cb", so later messages from two calls cannot be told apart
    // by their id.
    return api.exec(secret, "SelectCompressUpload", action, "cb", argsJson);
  }

  /** What the plugins sent back to JavaScript later, null for nothing. */
  String messages() throws Exception {
    // Each call takes the messages queued so far, so a second call returns only messages that
    // arrived after the first.
    return api.retrieveJsMessages(secret, false);
  }

  /** The picker answers the plugin with one video; returns the intent the plugin started next. */
  Intent pick(String path) {
    ArrayList<VideoFile> picked = new ArrayList<>();
    picked.add(new VideoFile(path, 3000));
    ShadowActivity app = shadowOf(activity);
    // Needs a pending start-for-result from an earlier coolMethod call; with none,
    // getNextStartedActivityForResult gives null and reading its intent throws.
    app.receiveResult(app.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putParcelableArrayListExtra("ResultPickVideo", picked));
    // Null when the plugin started nothing after getting the result.
    return app.getNextStartedActivity();
  }

  static String coolMethodArgs(String url, int quality) {
    // The url is pasted in without escaping, so it must hold no quote. For example,
    // coolMethodArgs("u", 3) gives a one-element array whose object has url "u", quality 3,
    // fileKey "video" and trimDuration 1.
    return "[{\"url\":\"" + url + "\",\"paramMap\":{\"user\":\"7\",\"title\":\"Song\"},\"fileKey\":\"video\","
        + "\"trimDuration\":1,\"quality\":" + quality + "}]";
  }

  /** An H.264 MP4 of noise, 10 frames a second, in external storage's Movies folder. */
  static File video(String name, int frames) throws IOException {
    // The public Movies folder is where the picker test expects to find the clip.
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
    file.getParentFile().mkdirs();
    // Seeded with the frame count, so the same count always gives the same noise and the same
    // file.
    Random random = new Random(frames);
    try (SeekableByteChannel out = NIOUtils.writableChannel(file)) {
      // At 10 frames a second, length is frames / 10 seconds: 20 frames give 2 s and 30 frames
      // give 3 s.
      SequenceEncoder encoder = SequenceEncoder.createWithFps(out, Rational.R(10, 1));
      for (int i = 0; i < frames; i++) {
        // RGB keeps all three colours in plane 0, so filling that plane fills the whole 96x64
        // frame.
        Picture picture = Picture.create(96, 64, ColorSpace.RGB);
        random.nextBytes(picture.getPlaneData(0));
        encoder.encodeNativeFrame(picture);
      }
      // finish writes the MP4 index; a file closed without it cannot be demuxed later.
      encoder.finish();
    }
    return file;
  }

  /** A file in Movies named like a video that holds text. */
  static File notAVideo() throws IOException {
    // Going through video first creates the folder and a clip.mp4; Files.write then replaces its
    // content with text.
    File file = video("clip.mp4", 1);
    Files.write(file.toPath(), "not a video".getBytes());
    return file;
  }

  /** Runs the main looper, as Android would, until the condition holds (30 s at most). */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 1500 rounds of 20 ms give the 30 s limit. idle runs tasks posted to the main looper, which
    // is where the stubs deliver their callbacks, so without it those callbacks would never run.
    for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Checked once more so that a condition that became true on the last idle still passes.
    if (!condition.getAsBoolean()) {
      throw new AssertionError("timed out");
    }
  }
}
