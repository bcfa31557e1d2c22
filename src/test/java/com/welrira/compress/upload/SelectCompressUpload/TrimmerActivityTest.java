/*
 * Runs the trimmer screen from end to end against a local HTTP server. @Before starts a server on
 * a free port that records each upload's Content-Type and body and answers "stored" with a status
 * the test can set. It also sends System.out into a buffer and builds the app through JsBridge.
 * openTrimmer makes the coolMethod call and opens TrimmerActivity with the intent the plugin
 * started after the pick. Tests press Save, or call compress directly, then wait, with the main
 * looper running, for text to be printed, an upload to arrive or a notification to be posted. A
 * Robolectric shadow records each notification in a static list that @Before clears; the
 * "compressed" folder in external storage holds every file produced.
 */
package com.welrira.compress.upload.SelectCompressUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.selnoren.rhymso.R;
import com.video_trim.K4LVideoTrimmer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrimmerActivityTest.RecordingNotificationManager.class)
public class TrimmerActivityTest {
  /** Keeps every notification posted, in order. */
  @Implements(NotificationManager.class)
  public static class RecordingNotificationManager extends ShadowNotificationManager {
    /**
     * Static because Robolectric creates the shadow instances itself; cleared in start so each
     * test sees only its own notifications.
     */
    static final List<Notification> posted = new ArrayList<>();

    @Implementation
    @Override
    protected void notify(int id, Notification notification) {
      posted.add(notification);
      // Calling super keeps the normal shadow's records, which the channel lookup in a later test
      // reads.
      super.notify(id, notification);
    }
  }

  private final List<String> uploads = new ArrayList<>();
  /**
   * What the app prints is the signal the tests wait on: "Finished", "Done", "stored", "Failed"
   * and the error text.
   */
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * The real stdout, put back in stop.
   */
  private final PrintStream out = System.out;
  private HttpServer server;
  /**
   * Read by the server for each request, so it must be set before the upload is sent.
   */
  private int status = 200;
  private JsBridge js;
  /**
   * Checked against the parent folder of the trimmed file and searched for the compressed .3gp
   * files.
   */
  private final File compressed = new File(Environment.getExternalStorageDirectory(), "compressed");

  @Before
  public void start() throws Exception {
    RecordingNotificationManager.posted.clear();
    // Port 0 lets the system pick a free port, which openTrimmer reads back; a backlog of 0 uses
    // the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/upload", exchange -> {
      // ISO-8859-1 maps each byte to one character, so the binary file part never fails to decode
      // and the text parts can be searched with contains.
      uploads.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
      // 6 is the length of "stored".
      exchange.sendResponseHeaders(status, 6);
      exchange.getResponseBody().write("stored".getBytes());
      exchange.close();
    });
    server.start();
    // Autoflush makes each print visible to the waiting conditions at once.
    System.setOut(new PrintStream(printed, true));
    js = new JsBridge();
  }

  @After
  public void stop() throws Exception {
    // An upload holds its task until the answer comes on the main thread: each one started after a
    // finished compression ends before the next test.
    JsBridge.waitFor(() -> printed.toString().split("Finished", -1).length == printed.toString().split("Done", -1).length);
    System.setOut(out);
    server.stop(0);
  }

  /** JavaScript calls coolMethod, the picker returns the video, the plugin starts the trimmer. */
  private TrimmerActivity openTrimmer(File video, int quality) throws Exception {
    // Uses the port the server actually bound.
    js.exec("coolMethod", JsBridge.coolMethodArgs("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", quality));
    // Building with the started intent gives the activity the call's extras; setup runs it through
    // resume.
    return Robolectric.buildActivity(TrimmerActivity.class, js.pick(video.getPath())).setup().get();
  }

  private static View button(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<>();
    // findViewsWithText matches text that contains the search text, ignoring case, and get(0)
    // throws when nothing matched.
    activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return found.get(0);
  }

  private static double seconds(File video) throws Exception {
    DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack();
    // Total duration of the video track in seconds, as the MP4 metadata gives it.
    return track.getMeta().getTotalDuration();
  }

  private File compressedVideo() {
    // Only names made of digits plus ".3gp", such as "1.3gp"; it returns null unless exactly one
    // file matches, and a missing folder makes listFiles give null.
    File[] videos = compressed.listFiles((folder, name) -> name.matches("\\d+\\.3gp"));
    return videos.length == 1 ? videos[0] : null;
  }

  /** Each notification posted, as "title: text progress". */
  private static List<String> steps() {
    List<String> steps = new ArrayList<>();
    for (Notification notification : RecordingNotificationManager.posted) {
      // A notification with no progress extra shows 0.
      steps.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT)
          + " " + notification.extras.getInt(Notification.EXTRA_PROGRESS));
    }
    return steps;
  }

  private static String lastStep() {
    List<String> steps = steps();
    return steps.isEmpty() ? null : steps.get(steps.size() - 1);
  }

  @Test
  public void trimmerShowsTheVideoAndItsInformation() throws Exception {
    // 30 frames make a 3 s source.
    TrimmerActivity trimmer = openTrimmer(JsBridge.video("clip.mp4", 30), 1);
    assertTrue(trimmer.findViewById(R.id.timeLine) instanceof K4LVideoTrimmer);
    // The trimmer's line is the file name, two spaces, then 0 s to the call's trimDuration of 1;
    // isShown also requires that the activity made that line visible.
    assertTrue(button(trimmer, "clip.mp4  0s - 1s").isShown());
    // Opening the trimmer creates the folder.
    assertTrue(compressed.isDirectory());
  }

  @Test
  public void saveAnswersJavaScriptWithTrimmedPathAndThumbnail() throws Exception {
    File video = JsBridge.video("clip.mp4", 30);
    Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.RED);
    // Robolectric does not decode video, so the width, height and duration the app reads must be
    // registered for this path.
    ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
    ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
    ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    // The frame is registered at 1,500,000 µs, halfway through the 3000 ms given as the duration;
    // the thumbnail check at the end holds only if the thumbnail comes from that frame.
    ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1_500_000, frame);
    TrimmerActivity trimmer = openTrimmer(video, 1);
    button(trimmer, "Save").performClick();
    // Checked before the looper runs again, while the trim is still on its worker thread.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // The activity finishes after it has answered JavaScript.
    JsBridge.waitFor(trimmer::isFinishing);
    String message = js.messages();
    // The answer comes in Cordova's encoded form, and its JSON starts at the first '{'.
    JSONObject answer = new JSONObject(message.substring(message.indexOf('{')));
    File trimmed = new File(answer.getString("path"));
    assertEquals(compressed, trimmed.getParentFile());
    // The trimmer keeps only frames earlier than the 1 s trimDuration.
    assertTrue(seconds(trimmed) <= 1.0);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    frame.compress(Bitmap.CompressFormat.PNG, 100, png);
    // Encoding the same PNG with the same DEFAULT flags, which break lines every 76 characters,
    // gives the exact text expected.
    assertEquals(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), answer.getString("thumbnail"));
    JsBridge.waitFor(() -> printed.toString().contains("Done"));
  }

  @Test
  public void cancelFinishesWithoutAnswering() throws Exception {
    TrimmerActivity trimmer = openTrimmer(JsBridge.video("clip.mp4", 30), 1);
    button(trimmer, "Cancel").performClick();
    assertTrue(trimmer.isFinishing());
    assertNull(js.messages());
  }

  @Test
  public void fileThatIsNotAVideoShowsTheError() throws Exception {
    File text = JsBridge.notAVideo();
    // Save on a text file makes the trim fail; the text of that failure is shown as a toast.
    button(openTrimmer(text, 1), "Save").performClick();
    JsBridge.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Could not find movie meta information box", ShadowToast.getTextOfLatestToast());
    // A failed trim deletes its partial output, so the folder stays empty.
    assertEquals(0, compressed.list().length);
  }

  @Test
  public void compressionShowsProgressThenCompletesBeforeUpload() throws Exception {
    button(openTrimmer(JsBridge.video("clip.mp4", 30), 1), "Save").performClick();
    // An upload arrives only after compression, so by now all compression notifications have been
    // posted.
    JsBridge.waitFor(() -> !uploads.isEmpty());
    NotificationManager manager = js.activity.getSystemService(NotificationManager.class);
    assertNull(manager.getNotificationChannel("CHANNEL_ID_100").getSound());
    List<String> steps = steps();
    assertEquals("File Compression: In progress 10", steps.get(0));
    assertEquals("CHANNEL_ID_100", RecordingNotificationManager.posted.get(0).getChannelId());
    // If "Completed" is missing, indexOf gives -1 and the next check reads the first step, "In
    // progress 10", so it fails.
    int completed = steps.indexOf("File Compression: Completed 100");
    assertEquals("File Uploading: In Progress 0", steps.get(completed + 1));
    File video = compressedVideo();
    // Takes the first "trimmed" file, assuming only one was made.
    assertTrue(video.length() < compressed.listFiles((folder, name) -> name.startsWith("trimmed"))[0].length());
    // Compression keeps the 1 s that was trimmed.
    assertEquals(1.0, seconds(video), 0.001);
  }

  @Test
  public void uploadPostsTheFileAndEveryParameterThenPrintsTheReply() throws Exception {
    button(openTrimmer(JsBridge.video("clip.mp4", 30), 2), "Save").performClick();
    JsBridge.waitFor(() -> printed.toString().contains("stored"));
    assertEquals(1, uploads.size());
    String upload = uploads.get(0);
    assertTrue(upload.startsWith("multipart/form-data"));
    // The file part takes its field name from fileKey and its file name from the compressed file.
    assertTrue(upload.contains("name=\"video\"; filename=\"" + compressedVideo().getName() + "\""));
    // OkHttp adds a Content-Length to each text part: 1 byte for "7" and 4 for "Song".
    assertTrue(upload.contains("name=\"user\"\r\nContent-Length: 1\r\n\r\n7\r\n"));
    assertTrue(upload.contains("name=\"title\"\r\nContent-Length: 4\r\n\r\nSong\r\n"));
    assertTrue(upload.contains("name=\"thumb\""));
    JsBridge.waitFor(() -> printed.toString().contains("Done"));
    List<String> steps = steps();
    // The last two notifications must be the full upload and then its completion.
    assertEquals(List.of("File Uploading: In Progress 100", "File Uploading: Completed 100"), steps.subList(steps.size() - 2, steps.size()));
  }

  @Test
  public void higherQualityGivesTheLargerFile() throws Exception {
    File video = JsBridge.video("clip.mp4", 10);
    File low = new File(compressed, "1.3gp");
    File high = new File(compressed, "3.3gp");
    // compress is called directly on the untrimmed source, so only the call's quality differs: 1
    // here and 3 below. "1.3gp" and "3.3gp" match the name pattern that compressed files use.
    openTrimmer(video, 1).compress(video.getPath(), low.getPath());
    openTrimmer(video, 3).compress(video.getPath(), high.getPath());
    // Both files are complete once both have been uploaded.
    JsBridge.waitFor(() -> uploads.size() == 2);
    assertTrue(low.length() < high.length());
  }

  @Test
  public void sourceThatIsNotAVideoIsNotUploaded() throws Exception {
    File text = JsBridge.notAVideo();
    // Compressing a text file fails, so nothing is uploaded and the last notification reports the
    // failure with progress 0.
    openTrimmer(text, 1).compress(text.getPath(), new File(compressed, "1.3gp").getPath());
    JsBridge.waitFor(() -> printed.toString().contains("Failed"));
    assertTrue(uploads.isEmpty());
    assertEquals("File Compression: Failed 0", lastStep());
  }

  @Test
  public void serverErrorReachesOnError() throws Exception {
    // The server still sends "stored" as the body, which is why it shows up in the printed error.
    status = 500;
    button(openTrimmer(JsBridge.video("clip.mp4", 30), 1), "Save").performClick();
    JsBridge.waitFor(() -> printed.toString().contains("ANError: HTTP 500: stored"));
    JsBridge.waitFor(() -> "File Uploading: Failed 0".equals(lastStep()));
  }
}
