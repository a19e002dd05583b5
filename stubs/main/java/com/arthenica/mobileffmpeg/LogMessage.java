/*
 * Stand-in for mobile-ffmpeg's LogMessage (com.arthenica.mobileffmpeg; no registry serves the
 * library): one output line of the running command.
 */
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
