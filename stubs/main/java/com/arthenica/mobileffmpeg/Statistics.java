/*
 * Stand-in for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg; no registry serves the
 * library): the progress read from one of ffmpeg's progress lines.
 */
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;
    private final long size;

    public Statistics(int time, long size) {
        this.time = time;
        this.size = size;
    }

    /** Position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }

    /** Size of the output written so far, in bytes. */
    public long getSize() {
        return size;
    }
}
