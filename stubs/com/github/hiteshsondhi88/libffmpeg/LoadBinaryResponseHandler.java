// Stand-in for the Android ffmpeg runner FFmpegAndroid, under its names: it runs Debian's
// ffmpeg from the PATH instead.
package com.github.hiteshsondhi88.libffmpeg;

/** Callbacks of loadBinary: whether an ffmpeg binary can be run. */
public class LoadBinaryResponseHandler {
    public void onFailure() {
    }

    public void onSuccess() {
    }
}
