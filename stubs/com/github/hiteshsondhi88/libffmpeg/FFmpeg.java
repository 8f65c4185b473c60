// Stand-in for the Android ffmpeg runner FFmpegAndroid, under its names: it runs Debian's
// ffmpeg from the PATH instead.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Here the answer comes at once, on the caller's thread, and success means only that some PATH
     * folder holds an executable ffmpeg. The library instead prepares the binary it ships in the
     * background and reports later.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                handler.onSuccess();
                return;
            }
        }
        handler.onFailure();
    }

    /**
     * Runs ffmpeg with exactly these arguments in the background; the handler hears of its start,
     * each line it prints, its success or failure by the exit code, and its finish.
     */
    public synchronized void execute(String[] args, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : args) {
            command.add(arg);
        }
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    final String progress = line;
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException | RuntimeException e) {
                output.append(e);
            }
            final boolean succeeded = success;
            final String result = output.toString();
            running = false;
            mainHandler.post(() -> {
                if (succeeded) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }
}
