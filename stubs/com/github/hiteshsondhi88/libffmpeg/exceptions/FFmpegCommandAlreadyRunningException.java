// Stand-in for the Android ffmpeg runner FFmpegAndroid, under its names: it runs Debian's
// ffmpeg from the PATH instead.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Thrown when a command is started while another one is still running. */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
