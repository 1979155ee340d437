package com.me.uem.scalability.streamsync.model;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Holds the stream that was written to, whether more rows exist beyond this page, and the column
 * values of the last row written.
 */
public class StreamResult {
    private final OutputStream output;
    private final boolean nextSync;

    /**
     * Maps column names to values; it is empty when no row was written.
     */
    private final HashMap lastRow;

    /**
     * Encapsulates the result of the streaming operation.
     *
     * <p>It contains the final {@link OutputStream} (which is streamed to the client)
     * and metadata needed for the client to perform the next successive sync.</p>
     */

    public StreamResult(OutputStream output, boolean nextSync, HashMap lastRow) {
        this.output = output;
        this.nextSync = nextSync;
        this.lastRow = lastRow;
    }

    public OutputStream getOutput() {
        return output;
    }

    public boolean isNextSync() {
        return nextSync;
    }

    public HashMap lastRow() {
        return lastRow;
    }
}
