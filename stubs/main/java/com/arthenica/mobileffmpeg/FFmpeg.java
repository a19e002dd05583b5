/*
 * Stand-in for mobile-ffmpeg's FFmpeg entry point (com.arthenica.mobileffmpeg; no registry serves
 * the library, and its native code could not run here). Each command runs the host's `ffmpeg`
 * program with the same arguments; its output goes to the callbacks and the last output kept in
 * Config.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpeg {
    private static final String PROGRAM = "ffmpeg";

    private FFmpeg() {
    }

    /** Splits the command on whitespace into arguments and runs them. */
    public static int execute(String command) {
        return execute(command.trim().split("\\s+"));
    }

    /** Runs ffmpeg with these arguments and returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            process = builder.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // ffmpeg ends its progress lines with '\r' and its other lines with '\n'.
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n' || c == '\r') {
                        if (line.length() > 0) {
                            Config.outputLine(line.toString(), output);
                            line.setLength(0);
                        }
                    } else {
                        line.append((char) c);
                    }
                }
                if (line.length() > 0) {
                    Config.outputLine(line.toString(), output);
                }
            }
            int rc = process.waitFor();
            Config.setLastCommandOutput(output.toString());
            return rc;
        } catch (IOException e) {
            output.append(e.getMessage()).append('\n');
            Config.setLastCommandOutput(output.toString());
            return 1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            output.append("interrupted\n");
            Config.setLastCommandOutput(output.toString());
            return Config.RETURN_CODE_CANCEL;
        }
    }
}
