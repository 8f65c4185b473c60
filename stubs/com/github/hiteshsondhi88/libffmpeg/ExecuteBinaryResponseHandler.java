// Stand-in for the Android ffmpeg runner FFmpegAndroid, under its names: it runs Debian's
// ffmpeg from the PATH instead.
package com.github.hiteshsondhi88.libffmpeg;

/** Callbacks of one ffmpeg run, each called on the main looper. */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
