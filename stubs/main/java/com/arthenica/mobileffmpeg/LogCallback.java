/*
 * Stand-in for mobile-ffmpeg's LogCallback (com.arthenica.mobileffmpeg; no registry serves the
 * library): receives each output line of a running command.
 */
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
