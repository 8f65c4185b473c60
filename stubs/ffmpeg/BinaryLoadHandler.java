// Stand-in for the Android ffmpeg runner: it runs Debian's ffmpeg from the PATH instead.
package ffmpeg;

public interface BinaryLoadHandler {
    void onFailure();

    void onSuccess();
}
