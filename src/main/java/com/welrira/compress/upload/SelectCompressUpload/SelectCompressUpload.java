/*
 * Exposes a Cordova action that lets the user pick one video and hands it to TrimmerActivity
 * together with upload settings. execute stores the settings from the JavaScript call in fields
 * and calls coolMethod, which opens the picker. onActivityResult receives the chosen file, and
 * startTrimActivity forwards its path and the stored settings as intent extras. The JavaScript
 * callback is kept in a static field so that TrimmerActivity can answer the original call after
 * trimming.
 */
package com.welrira.compress.upload.SelectCompressUpload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.video_trim.utils.FileUtils;
import com.vincent.filepicker.activity.VideoPickActivity;
import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCompressUpload extends CordovaPlugin {
    private JSONObject paramMap;
    private String fileKey;

    private Long trimDuration;
    private Integer quality;
    /**
     * Static so that TrimmerActivity, a separate activity, can reach the callback of the latest
     * coolMethod call; each new call overwrites it.
     */
    public static CallbackContext callbackContext;

    private String url;

    // Getting permission
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    protected void getPermissions(int requestCode) {
        cordova.requestPermissions(this, requestCode, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE});
    }
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Both storage permissions are requested together, with request code 100, when either one
        // is not yet granted.
        if(!cordova.hasPermission(WRITE_EXTERNAL_STORAGE) || !cordova.hasPermission(READ_EXTERNAL_STORAGE)) {
            getPermissions(100);  // Used to request runtime permission
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("coolMethod")) {
            // The first argument must be an object with url, paramMap, fileKey, trimDuration and
            // quality; a missing or mistyped key makes the getter throw JSONException out of
            // execute.
            JSONObject obj = args.getJSONObject(0);

            this.url = obj.getString("url");
            this.paramMap = obj.getJSONObject("paramMap");
            this.fileKey = obj.getString("fileKey");
            this.trimDuration = obj.getLong("trimDuration");
            this.quality = obj.getInt("quality");

            this.coolMethod(callbackContext);
            return true;
        }
        // Returning false tells Cordova this plugin does not handle the action name.
        return false;
    }

    private void coolMethod(CallbackContext callbackContext) {
        // Routes the picker's result to this plugin's onActivityResult; the 512 request code below
        // is the one that method checks.
        cordova.setActivityResultCallback(this);
        Intent i = new Intent(cordova.getActivity(), VideoPickActivity.class);
        i.putExtra("IsNeedCamera", false);
        i.putExtra("MaxNumber", 1);
        cordova.getActivity().startActivityForResult(i, 512);
        this.callbackContext = callbackContext;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            List<VideoFile> videoList = data.getParcelableArrayListExtra("ResultPickVideo");
            for (VideoFile videoFile : videoList) {
                System.out.println(videoFile.getDuration());
                System.out.println(videoFile.getPath());
                // Each picked file opens its own trimmer; with MaxNumber set to 1 the list
                // normally holds one video.
                startTrimActivity(Uri.fromFile(new File(videoFile.getPath())));
            }
        }
    }
    private void startTrimActivity(Uri uri) {
        Intent intent = new Intent(cordova.getActivity(), TrimmerActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(cordova.getActivity(), uri));
        intent.putExtra("URL", this.url);
        intent.putExtra("FILE_KEY", this.fileKey);
        // The map travels as JSON text because intent extras cannot hold a JSONObject;
        // TrimmerActivity parses it back into a string map.
        intent.putExtra("PARAM_MAP", this.paramMap.toString());
        intent.putExtra("TRIM_DURATION", this.trimDuration);
        intent.putExtra("QUALITY", this.quality);
        cordova.getActivity().startActivity(intent);
    }
}
