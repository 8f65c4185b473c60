/*
 * Keeps the echo filter texts and list positions in static fields, one copy per process that every
 * screen reads and writes.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

/**
 * Echo parameters and list selections shared by the screens. The echo values are the texts that
 * go into ffmpeg's aecho filter.
 */
public class EchoSettings {
    public static String inGain = "0.6", outGain = "0.6", delay = "110", decay = "0.5";
    public static int effectIndex, echoIndex, delayTimePosition, selectedPosition;
}
