// Stand-in for the Android ffmpeg runner: it runs Debian's ffmpeg from the PATH instead.
package ffmpeg;

/** Callbacks of one ffmpeg run, each called on the main looper. */
public class ExecuteHandler {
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
