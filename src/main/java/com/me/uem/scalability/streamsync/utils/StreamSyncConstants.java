package com.me.uem.scalability.streamsync.utils;

/**
 * Contains constants used throughout the streaming sync framework,
 * including configuration parameters, status values, and result keys.
 */


public class StreamSyncConstants {

    /**
     * Fetch size passed to the query, in rows per database round trip.
     */
    public static final int DS_FETCH_SIZE=250;

    /**
     * Writer buffer of 128 * 1024 = 131072 characters.
     */
    public static final int BUFFER_SIZE=128 * 1024;

    public static final String TOTAL_RECORDS_COUNT="totalRecordsCount";

    public static final String LAST_ROW="lastRow";

    /**
     * The key string differs from the constant's name; this string is what appears in the control
     * metadata map.
     */
    public static final String NEXT_SYNC_AVAILABLE="nextRowAvailable";

    public static final String DIRECTORY_NAME="sync_files";

    public static final String DIRECTORY_NAME_CSV="sync_files_csv";

    public static final String FILE_TYPE=".json";

    public static final String SUCCESS = "success";

    public static final String STATUS="status";
}
