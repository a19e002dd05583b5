/*
 * Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg; no registry serves the
 * library). Holds the log and statistics callbacks, the output of the last command run by FFmpeg
 * and the return codes.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final String TAG = "mobile-ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})");
    private static final Pattern SIZE = Pattern.compile("size=\\s*(\\d+)\\s*([kMG]?)i?B");

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile String lastCommandOutput = "";

    private Config() {
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** The whole output (log lines and progress lines) of the last command. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** Writes the last command's output to the log, line by line, at this priority. */
    public static void printLastCommandOutput(int logPriority) {
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, logPriority));
        for (String line : lastCommandOutput.split("\n")) {
            Log.println(priority, TAG, line);
        }
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }

    /**
     * One output line of a running command: kept, sent to the log callback, and, if it is a
     * progress line, read into statistics for the statistics callback.
     */
    static void outputLine(String line, StringBuilder output) {
        output.append(line).append('\n');
        LogCallback log = logCallback;
        if (log != null) {
            log.apply(new LogMessage(line));
        }
        StatisticsCallback statistics = statisticsCallback;
        if (statistics != null && (line.startsWith("frame=") || line.startsWith("size="))) {
            Matcher time = TIME.matcher(line);
            Matcher size = SIZE.matcher(line);
            int timeMs = time.find()
                    ? ((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
                    + Integer.parseInt(time.group(3))) * 1000 + Integer.parseInt(time.group(4)) * 10
                    : 0;
            long bytes = 0;
            if (size.find()) {
                bytes = Long.parseLong(size.group(1));
                switch (size.group(2)) {
                    case "k": bytes *= 1024L; break;
                    case "M": bytes *= 1024L * 1024L; break;
                    case "G": bytes *= 1024L * 1024L * 1024L; break;
                    default: break;
                }
            }
            statistics.apply(new Statistics(timeMs, bytes));
        }
    }
}
