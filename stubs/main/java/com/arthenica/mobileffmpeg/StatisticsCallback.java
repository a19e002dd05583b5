/*
 * Stand-in for mobile-ffmpeg's StatisticsCallback (com.arthenica.mobileffmpeg; no registry serves
 * the library): receives the progress of a running command.
 */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
