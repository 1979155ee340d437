package com.me.uem.scalability.streamsync;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.EncKeyMaskingUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.uem.scalability.streamsync.model.StreamResult;
import com.me.uem.scalability.streamsync.utils.StreamSyncConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.IOUtils;

/**
 * Abstract base class that encapsulates the core logic for initiating and managing
 * streaming sync operations over large datasets as CSV.
 *
 * <p>This class stages the query results in an intermediate CSV file and generates
 * an OutputStream transformation function that can be used to stream the results.</p>
 */

public abstract class StreamSyncCsvApi {

    private static final Logger STREAMING_LOGGER = Logger.getLogger("StreamingLogger");

    /**
     * This is the runtime subclass name, used in log entries and in default file names.
     */
    String sourceClass = this.getClass().getSimpleName();

    /**
     * Executes the full streaming operation based on the provided configuration.
     *
     * <p>This method orchestrates the process: writing intermediate data to a file,
     * and returning a final OutputStream transformation {@link Function} for streaming
     * the contents back to the client.</p>
     *
     * @param configuration The {@link Configuration} object containing the query, paging, and streaming parameters.
     * @return A {@link Function} to apply to the final OutputStream.
     * @throws Exception If an error occurs during setup, query execution, or file I/O.
     */

    public Function<OutputStream, StreamResult> run(Configuration configuration) throws Exception {
        // Stages one page of query results in a CSV file, then returns a function that sends the
        // file to the caller's stream. The DB work and file writing happen now; the copy happens
        // only when the function is applied.
        String methodName = "run";

        try {
            long start = System.currentTimeMillis();


            STREAMING_LOGGER.log(
                Level.INFO,
                "select query:{0}",
                EncKeyMaskingUtil.getSQLQueryForLogging(configuration.selectQuery)
            );

            // The default name joins the logged-in user ID, the runtime subclass name and the
            // current millis, so runs by different users or subclasses get separate files. The
            // name has no extension.
            String fileName=configuration.fileName!=null? configuration.fileName: SyMUtil.getInstance().getLoggedInUserID() + sourceClass + System.currentTimeMillis();

            // By default, files go under the server home in the sync_files_csv directory.
            String filePathString = configuration.filePath != null ? configuration.filePath :  ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + StreamSyncConstants.DIRECTORY_NAME_CSV;
            Path baseDir= Paths.get(filePathString);
            String filePath = baseDir + File.separator + fileName;


            // Initialize File Access APIs and create necessary directories
            ApiFactoryProvider.getFileAccessAPI().createDirectory(filePathString);
            ApiFactoryProvider.getFileAccessAPI().createNewFile(filePath);
            OutputStream outputStream= ApiFactoryProvider.getFileAccessAPI().writeFile(filePath);
            Long rowCount = 0L;

            Function<OutputStream, StreamResult> outputStreamFunction;
            // Open BufferedWriter to handle CSV generation and perform streaming into the temporary file
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream),StreamSyncConstants.BUFFER_SIZE);
                 CSVPrinter csvPrinter = new CSVPrinter(writer, CSVFormat.DEFAULT)) {

                // Perform core streaming from DB to the file, getting control metadata
                long start1 = System.currentTimeMillis();
                // Long is immutable, so the increments inside the callee never reach this
                // variable. The final count is read back from the metadata map instead.
                HashMap controlMetadata = streamDataToCsvFromDB(configuration, rowCount, csvPrinter, filePath);
                rowCount = (Long) controlMetadata.get(StreamSyncConstants.TOTAL_RECORDS_COUNT);
                long end1 = System.currentTimeMillis();
                STREAMING_LOGGER.log(Level.INFO, "streaming time for csv is :{0} ms",(end1 - start1));

                // Build the function that manages the final streaming of the file contents
                outputStreamFunction = streamFileContents(filePath,configuration,controlMetadata,rowCount);
            }

            long end = System.currentTimeMillis();
            STREAMING_LOGGER.log(Level.INFO, "run method time :{0} ms ", (end - start));

            return outputStreamFunction;

        } catch (Exception exception) {
            SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured in run method", exception);
            throw exception;
        }
    }


    /**
     * Executes the database query for the requested page and writes the results
     * sequentially into a temporary CSV file.
     *
     * <p>This method handles paging by fetching one extra row to detect if a subsequent
     * successive sync is required.</p>
     *
     * @param configuration   The configuration containing the query and pagination parameters.
     * @param rowCount        The counter for rows fetched in the current page.
     * @param csvPrinter      The {@link CSVPrinter} used for writing CSV output.
     * @param filename        The path to the temporary file where data is staged.
     * @return A {@link HashMap} containing metadata: "status" (success), "nextRowAvailable" (boolean), and "lastRow" (data of the final row fetched).
     * @throws Exception If an error occurs during DB interaction, query execution, or CSV writing.
     */

    private HashMap<String, Object> streamDataToCsvFromDB(Configuration configuration, Long rowCount,CSVPrinter csvPrinter, String filename) throws Exception {
        // Writes at most pageLimit rows to the printer. Returns the row count, whether another row
        // exists, the success status and the last written row's column values.
        String methodName = "streamDataToCsvFromDB";

        long processingTime=0L;
        boolean nextRowAvailable = false;
        SelectQuery selectQuery = configuration.selectQuery;
        int pageLimit = configuration.pageLimit;
        DataSet ds = null;
        Connection connection = null;
        Boolean firstRecord = true;
        HashMap<String, Object> lastRowJson = new HashMap<>();

        HashMap<String, Object> controlMetadata = new HashMap<>();

        try {
            // Asks for one row more than the page size so a following page can be detected without
            // a count query. With pageLimit 100, up to 101 rows come back and only 100 are
            // written.
            selectQuery.setRange(new Range(0, pageLimit + 1));
            SyMUtil.getUserTransaction().begin();
            connection = SyMUtil.getReadOnlyConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection, StreamSyncConstants.DS_FETCH_SIZE);

            while (ds.next()) {
                try {
                    rowCount++;
                    // The extra row is counted, then uncounted and skipped. It is not written, and
                    // lastRow keeps the values of the last row that was written, so rowCount never
                    // ends above pageLimit.
                    if (rowCount > pageLimit) {
                        nextRowAvailable = true;
                        rowCount--;
                        continue;
                    }

                    long startTime=System.currentTimeMillis();
                    List<Object > record = construct(ds);
                    long endTime=System.currentTimeMillis();
                    processingTime=processingTime+(endTime-startTime);

                    // Column names come from the first row only. On an empty result no header is
                    // written and the lastRow map stays empty.
                    if(firstRecord){
                        String[] header=new String[ds.getColumnCount()];
                        for (int i = 1; i <= ds.getColumnCount(); i++) {
                            String colName = ds.getColumnName(i);
                            header[i-1] = colName;
                            lastRowJson.put(colName, null);
                        }
                        if (configuration.withHeaders) {
                            csvPrinter.printRecord(header);
                            csvPrinter.flush();
                        }
                        firstRecord=false;
                    }
                    csvPrinter.printRecord(record);
                    // lastRow is filled from the data set's own values, not from what construct
                    // returned. It holds the last written row even when construct reshapes the
                    // record.
                    for (int i = 1; i <= ds.getColumnCount(); i++) {
                        String colName = ds.getColumnName(i);
                        Object colValue = ds.getValue(i);

                        lastRowJson.put(colName, colValue);
                    }
                } catch (Exception e) {
                    // Any per-row failure is wrapped so that the outer catch logs it once before
                    // it is rethrown.
                    throw new Exception(e);
                }
            }
            STREAMING_LOGGER.log(Level.INFO, "construct json time :{0} ms ", (processingTime));

            controlMetadata.put(StreamSyncConstants.TOTAL_RECORDS_COUNT, rowCount);
            controlMetadata.put(StreamSyncConstants.NEXT_SYNC_AVAILABLE, nextRowAvailable);
            controlMetadata.put(StreamSyncConstants.STATUS, StreamSyncConstants.SUCCESS);
            controlMetadata.put(StreamSyncConstants.LAST_ROW, lastRowJson);
        } catch (StackOverflowError e) {
            SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Stack overflow Error occured while streaming data", e);
            throw e;
        } catch (Exception e) {
            SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while streaming data", e);
            throw e;
        } finally {
            // The transaction begun before the query is committed here on both the success and
            // failure paths. This happens before the data set and connection are closed.
            SyMUtil.getUserTransaction().commit();
            if (ds != null) {
                ds.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return controlMetadata;
    }



    /**
     * Defines the final stage of the streaming operation.
     * Returns a {@link Function} that reads the staged file and writes its content
     * directly to the client's OutputStream.
     *
     * @param filename        The path to the temporary file where data is staged.
     * @param configuration   The configuration containing streaming settings.
     * @param controlMetadata The metadata map containing sync status and last row info.
     * @param rowCount        The final count of rows processed in the current page.
     * @return A {@link Function} that takes the final OutputStream and returns a {@link StreamResult}.
     * @throws Exception If the intermediate file is missing or reading the metadata fails.
     */

    private Function<OutputStream, StreamResult> streamFileContents(String filename, Configuration configuration, HashMap controlMetadata, Long rowCount) throws Exception {
        // The returned function deletes the staged file itself, according to configuration and row
        // count. Callers must not rely on the file after applying it.
        String methodName = "streamFileContents";

        try {
            boolean nextSyncAvailable = (Boolean) controlMetadata.get(StreamSyncConstants.NEXT_SYNC_AVAILABLE);
            HashMap lastRow = (HashMap) controlMetadata.get(StreamSyncConstants.LAST_ROW);

            if (configuration.stream) {
                // This existence check runs when the function is built, not when it is later
                // applied.
                if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(filename)) {
                    throw new StreamCorruptedException("The Intermediate file required for streaming has been deleted while processing");
                }
                Function<OutputStream, StreamResult> outputStreamFunction = outputStream -> {
                    // Function.apply cannot throw checked exceptions, so read and copy failures
                    // are rethrown unchecked.
                    try ( InputStream inputStream = ApiFactoryProvider.getFileAccessAPI().readFile(filename)) {
                        IOUtils.copy(inputStream, outputStream);
                    } catch (IOException e) {
                        throw new RuntimeException("Error while streaming JSON file", e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        // configuration.stream is true in this branch, so the staged file is
                        // always deleted once the copy ends, whether or not it succeeded.
                        if (configuration.deleteFileAtEnd || rowCount == 0 || configuration.stream) {
                            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(filename)) {
                                try {
                                    ApiFactoryProvider.getFileAccessAPI().deleteFile(filename);
                                } catch (Exception e) {
                                    STREAMING_LOGGER.log(Level.INFO, "Exception while deleting the file");
                                }
                            }
                        }
                    }
                    // nextSyncAvailable and lastRow are captured when the function is built, so
                    // every call returns the same metadata.
                    return new StreamResult(outputStream, nextSyncAvailable, lastRow);
                };
                return outputStreamFunction;
            } else {
                // When not streaming, the client gets only the JSON string "Success" instead of
                // the file contents.
                Function<OutputStream, StreamResult> outputStreamFunction = outputStream -> {
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        objectMapper.writeValue(outputStream, "Success");
                    } catch (IOException e) {
                        throw new WebApplicationException("Error writing the output stream", e);
                    } finally {
                        // In this branch the staged file stays on disk unless deleteFileAtEnd is
                        // set or no rows were written.
                        if (configuration.deleteFileAtEnd || rowCount == 0) {
                            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(filename)) {
                                try {
                                    ApiFactoryProvider.getFileAccessAPI().deleteFile(filename);
                                } catch (Exception e) {
                                    STREAMING_LOGGER.log(Level.INFO, "Exception while deleting the file");
                                }
                            }
                        }
                    }
                    return new StreamResult(outputStream, nextSyncAvailable, lastRow);
                };
                return outputStreamFunction;
            }


        } catch (Exception exception) {
            SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error while streaming file contents", exception);
            throw exception;
        }
    }

    /**
     * Abstract method to be implemented by subclasses to define how a single row
     * from the {@link DataSet} is converted into a {@link List} of {@link Object}s (which will represent a single CSV record).
     *
     * @param ds The current {@link DataSet} row.
     * @return A {@link List} containing the ordered column values for a single record.
     */

    public abstract List<Object> construct(DataSet ds);
}
