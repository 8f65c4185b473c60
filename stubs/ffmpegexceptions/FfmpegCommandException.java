// Stand-in for the Android ffmpeg runner: it runs Debian's ffmpeg from the PATH instead.
package ffmpegexceptions;

/** Thrown when a command is started while another one is still running. */
public class FfmpegCommandException extends Exception {
    public FfmpegCommandException(String message) {
        super(message);
    }
}
