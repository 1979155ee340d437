/*
 * Streams the result of a query to a temporary JSON file and hands it back as a StreamingOutput
 * that deletes the file once it has been copied out. run first walks the query's tables, derived
 * tables and subquery columns against a fixed table allowlist, and returns null without touching
 * the database if any plain table is outside it. Otherwise preProcess opens nested objects for the
 * given keys, streamDataToFileFromDB writes one batch of rows as a JSON array, and
 * postProcessInitiator merges the subclass's postProcess map around it and closes the objects. A
 * stack of KeyMap entries, shared by these steps, records the open nesting levels; subclasses
 * supply row conversion through construct and the extra content through postProcess.
 */
package com.me.uem.scalability.streamsync;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.EncKeyMaskingUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.uem.scalability.streamsync.utils.StreamSyncConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.json.JSONArray;

public abstract class StreamSyncApi {
	
	/**
	 * Shared by the generator (as its codec) and by the direct writeValue calls; flushing after
	 * each value is turned off so output goes through the buffered stream instead.
	 */
	private final ObjectMapper objMapper;
	
	private static final JsonFactory JSONFACTORY =  new JsonFactory();
    
	/**
	 * Runtime subclass name, passed as the source class to every error log.
	 */
	String sourceClass= this.getClass().getSimpleName();
	
	private static final Logger STREAMING_LOGGER = Logger.getLogger("StreamingLogger");
	
	protected StreamSyncApi() {
		objMapper = new ObjectMapper();
		objMapper.disable(SerializationFeature.FLUSH_AFTER_WRITE_VALUE);
	}

	/**
	 * Unpacks a Configuration so that its query, top-level keys, parameter map and page limit feed
	 * the main run overload.
	 */
	public StreamingOutput run(Configuration configuration) throws Exception, StackOverflowError {
		return run(configuration.selectQuery, configuration.topLevelKeys, configuration.parametersMap, configuration.pageLimit);
	}

	/**
	 * Returns null when the allowlist check fails. Otherwise it writes the file in a fixed order
	 * (open keys, row array, post-processed content, close) and returns a lazy reader of it.
	 * metaDataMap is filled with the record count, the next-page flag and the last row, and
	 * postProcess then receives it. On any Exception the temporary file is deleted before the
	 * exception is rethrown.
	 */
	public StreamingOutput run(SelectQuery selectQuery, List<String> finalKeys, HashMap metaDataMap, int batchSize) throws Exception, StackOverflowError {
		String methodName = "run";
		StreamingOutput response = null;
		Stack<KeyMap> keyStack = new Stack<KeyMap>();
		Long startTime, startTime1, preProcessStartTime;
		startTime = 0L;
		startTime1 = 0L;
		preProcessStartTime = 0L;
		String filePathStr = null;
		// Shared flag that every check step can clear; once it is false, later checks still run
		// but cannot set it back.
		MutableBoolean dbobjectauth=new MutableBoolean(true);
		Stack<DerivedTable> dt = new Stack<DerivedTable>();
		Stack<DerivedColumn> dc = new Stack<DerivedColumn>();
		try{
			// Names are kept in upper case because checkRootTables upper-cases each table name
			// before the lookup, which makes the check case-insensitive.
			HashSet<String> allowedTableNames = new HashSet<String>(Arrays.asList(new String[] { 
		            "CVEDETAILS", "VULTOCVEREL", "VULTOREFLINKS", "REFERENCELINKS",
		            "VULNERABILITY", "PMSEVERITY", "RESOURCEMACIP", "VULTOCVSS",
		            "VULTOCVSSTHREE", "VULTOPATCHREL", "PATCHDETAILS",
		            "MANAGEDCOMPUTER", "RESOURCETOVULNERABILITY",
		            "SECURITYMANAGEDRESOURCE", "DELETEDRESTOVULN"
		        }));
			List<Table> rootTables = selectQuery.getTableList();
			List<Column> rootColumns = selectQuery.getSelectColumns();
			// Root derived tables and derived columns are queued on the dt and dc stacks here, and
			// the two stack walks below then visit every nested subquery.
			checkRootTables(rootTables, allowedTableNames, dt, dbobjectauth);
			addDerivedColumn(dc,rootColumns);
			checkTableStack(dt, dc, allowedTableNames, dbobjectauth);
			checkColumnStack(dc, dt, allowedTableNames, dbobjectauth);
	        if (dbobjectauth.isTrue()) {
	        	startTime = System.currentTimeMillis();
				// The user ID plus a random UUID keeps concurrent requests from writing to the
				// same file.
				String fileName = SyMUtil.getInstance().getLoggedInUserID() + "_" + UUID.randomUUID() + StreamSyncConstants.FILE_TYPE;
				STREAMING_LOGGER.log(Level.INFO, "File name:{0}", fileName);
				String serverHome = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + StreamSyncConstants.DIRECTORY_NAME;
				Path baseDir = Paths.get(serverHome);
				filePathStr = baseDir + File.separator + fileName;
				//creating directory and new file if they are not present
				ApiFactoryProvider.getFileAccessAPI().createDirectory(serverHome);
				ApiFactoryProvider.getFileAccessAPI().createNewFile(filePathStr);
				OutputStream outputStream = ApiFactoryProvider.getFileAccessAPI().writeFile(filePathStr);
				try (BufferedOutputStream bos = new BufferedOutputStream(outputStream, StreamSyncConstants.BUFFER_SIZE);
					 JsonGenerator jsonGenerator = JSONFACTORY.createGenerator(bos)) {
					jsonGenerator.setCodec(objMapper);
					STREAMING_LOGGER.log(Level.INFO, "select query:{0}", EncKeyMaskingUtil.getSQLQueryForLogging(selectQuery));
					AtomicLong totalRecordsCount = new AtomicLong(0);
					preProcessStartTime = System.currentTimeMillis();
					preProcess(finalKeys, jsonGenerator, keyStack);
					STREAMING_LOGGER.log(Level.INFO, "preprocess complete in :{0} ms", (System.currentTimeMillis() - preProcessStartTime));
					startTime1 = System.currentTimeMillis();
					jsonGenerator.writeStartArray();
					streamDataToFileFromDB(selectQuery, metaDataMap, jsonGenerator, totalRecordsCount, keyStack, batchSize);
					jsonGenerator.writeEndArray();
					STREAMING_LOGGER.log(Level.INFO, "streaming time is :{0} ms", (System.currentTimeMillis() - startTime1));
					STREAMING_LOGGER.log(Level.INFO, "totalRecordsCount is :{0}", totalRecordsCount);
					preProcessStartTime = System.currentTimeMillis();
					postProcessInitiator(finalKeys, metaDataMap, jsonGenerator, keyStack);
					STREAMING_LOGGER.log(Level.INFO, "postProcessInitiator completed in {0} ms ",(System.currentTimeMillis() - preProcessStartTime));
					// The generator is flushed and closed before streamFileContents so that every
					// buffered byte is on disk before the file can be read back.
					jsonGenerator.flush();
					// Close JsonGenerator explicitly
					jsonGenerator.close();
					response = streamFileContents(filePathStr);
				} catch (InvalidJsonStructure e){
					throw e;
				}catch (Exception ex) {
					SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while streaming", ex);
					throw ex;
				} catch (StackOverflowError e) {
					throw e;
				}  finally {
					outputStream.close();
				}
				STREAMING_LOGGER.log(Level.INFO, "streamsync complete in :{0} ms", (System.currentTimeMillis() - startTime));
	        }
	        return response;
		} catch (Exception ex) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured in run method", ex);
			// filePathStr is still null if the failure happened before the path was built; then
			// there is nothing to delete.
			if ((filePathStr != null) && (ApiFactoryProvider.getFileAccessAPI().isFileExists(filePathStr))) {
					try {
						ApiFactoryProvider.getFileAccessAPI().deleteFile(filePathStr);
					} catch (Exception ex1) {
						STREAMING_LOGGER.log(Level.INFO, "Exception while deleting the file", ex1);
					}
			}
			throw ex;
		}
		
	}
	/**
	 * Queues derived tables for later inspection and checks only plain tables by name. The loop
	 * stops at the first disallowed table, so later tables in that list are not queued.
	 */
	private void checkRootTables(List<Table> tables, HashSet<String> allowedTableNames,  Stack<DerivedTable> dt, MutableBoolean dbobjectauth) {
		for(Table table : tables) {
        	if(table instanceof DerivedTable) {
        		dt.add((DerivedTable)table);
        	}else {
	        	if(!allowedTableNames.contains(table.getTableName().toUpperCase())) {
	        		dbobjectauth.setFalse();
	        		break;
	        	}
        	}
		}
	}
	/**
	 * Works through derived tables depth-first. Each subquery's derived columns go onto dc, and
	 * its own derived tables are pushed back onto dt by checkRootTables, so the loop goes on until
	 * no nested table remains.
	 */
	private void checkTableStack(Stack<DerivedTable> dt, Stack<DerivedColumn> dc, HashSet<String> allowedTableNames, MutableBoolean dbobjectauth) {
        while (!dt.empty()) {
            DerivedTable derivedTable = dt.pop();
            SelectQuery subQuery = (SelectQuery) derivedTable.getSubQuery();
            List<Table> tableList = subQuery.getTableList();
            addDerivedColumn(dc, subQuery.getSelectColumns());
            checkRootTables(tableList, allowedTableNames, dt, dbobjectauth);
        }
    }

	/**
	 * Each derived column's subquery can introduce new derived columns and tables. The inner
	 * checkTableStack call empties dt before the next column is popped, so the two stacks are
	 * drained together.
	 */
	private void checkColumnStack(Stack<DerivedColumn> dc, Stack<DerivedTable> dt, HashSet<String> allowedTableNames, MutableBoolean dbobjectauth) {
		while(!dc.empty()){
        	DerivedColumn derivedcolumn = dc.pop();
        	SelectQuery subQuery = (SelectQuery) derivedcolumn.getSubQuery();
            List<Table> tableList = subQuery.getTableList();
            addDerivedColumn(dc, subQuery.getSelectColumns());
            checkRootTables(tableList, allowedTableNames, dt, dbobjectauth);
            checkTableStack(dt, dc, allowedTableNames, dbobjectauth);
	    	}
		}
	
	/**
	 * Only DerivedColumn instances are queued; ordinary columns need no check because their tables
	 * are already covered by the table walk.
	 */
	private void addDerivedColumn(Stack<DerivedColumn> dc, List<Column> rootColumns ) {
		for (Column column : rootColumns) {
            if (column instanceof DerivedColumn) {
                dc.add((DerivedColumn) column);
            }
        }
	}
	
	/**
	 * For keys ["a","b"] this writes {"a":{"b": and pushes KeyMaps for a then b, which leaves the
	 * generator ready for the row array as the value of the last key. With an empty list nothing
	 * is written, and the output is the bare array.
	 */
	private void preProcess(List<String> finalKeys, JsonGenerator jsonGenerator, Stack<KeyMap> keyStack) throws IOException{
		//writing to the file the startObject till the main key that is required in the object.
			String methodName = "preProcess";
			try{
				if (finalKeys.size() > 0) {
						jsonGenerator.writeStartObject();
						for (int i = 0; i < finalKeys.size(); i++) {
							if(i == (finalKeys.size() - 1)) {
								jsonGenerator.writeFieldName(finalKeys.get(i));
							}else {
								jsonGenerator.writeFieldName(finalKeys.get(i));
								jsonGenerator.writeStartObject();
							}
							KeyMap keyMap = new KeyMap();
							keyMap.key = finalKeys.get(i);
							keyStack.push(keyMap);
						}
				}
			} catch (Exception ex) {
				SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while pre processing", ex);
				throw ex;
		}
	}
	/**
	 * Writes up to batchSize rows as array elements and records paging metadata in metaDataMap.
	 * The fetch is wrapped in a user transaction on a read-only connection, and the transaction is
	 * committed in finally even when streaming fails.
	 */
	private void streamDataToFileFromDB(SelectQuery selectQuery, HashMap metaDataMap, JsonGenerator jsonGenerator, AtomicLong totalRecordsCount, Stack<KeyMap> keyStack, int batchSize) throws Exception {
		String methodName = "streamDataToFileFromDB";
        AtomicReference<Long> constructJsonTime = new AtomicReference<>(0L);
		DataSet dataSet = null;
		Connection connection = null;
		boolean nextRowAvailable = false;
		Map lastRow = null;
		try
		{
			// one extra row is fetched to find out whether more rows are available
			selectQuery.setRange(new Range(0,batchSize+1));
			SyMUtil.getUserTransaction().begin();
			connection = SyMUtil.getReadOnlyConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection, StreamSyncConstants.DS_FETCH_SIZE);
			while (dataSet.next()) {
				try {
					// The counter is bumped before the comparison. With batchSize 100, rows 1 to
					// 100 are written; row 101 takes the else branch, sets nextRowAvailable and
					// brings the count back to 100, so TOTAL_RECORDS_COUNT equals the rows
					// written.
					totalRecordsCount.incrementAndGet();
					if(totalRecordsCount.get() <= batchSize) {
							Long startTime2 = System.currentTimeMillis();
							Map map = construct(dataSet);
							constructJsonTime.updateAndGet(current -> current + (System.currentTimeMillis() - startTime2));
							jsonGenerator.writeObject(map);
							// The most recent converted row is stored as LAST_ROW in the metadata.
							lastRow = map;
					} else if(totalRecordsCount.get() == batchSize +1 ) { 
						nextRowAvailable = true;
						totalRecordsCount.decrementAndGet();
					}
				}catch(Exception ex){
					throw new Exception(ex);
				}
			}
			metaDataMap.put(StreamSyncConstants.TOTAL_RECORDS_COUNT, totalRecordsCount.get());
			metaDataMap.put(StreamSyncConstants.NEXT_SYNC_AVAILABLE, nextRowAvailable);
			metaDataMap.put(StreamSyncConstants.LAST_ROW, lastRow);
			// The innermost key now holds the finished array, so its KeyMap is dropped; later
			// steps see only the enclosing levels that are still open.
			if(!keyStack.empty()) {
				keyStack.pop();
			}
			STREAMING_LOGGER.log(Level.INFO, "construct json time :{0} ms ", constructJsonTime.get());
		} catch(StackOverflowError e) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Stack overflow Error occured while streaming data", e);
			throw e;
		}
		catch (Exception ex) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while streaming data", ex);
			throw ex;
		} finally {
			SyMUtil.getUserTransaction().commit();
			if (dataSet != null) {
				dataSet.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
	}
	
	/**
	 * Runs only when top-level keys were given, since otherwise no object was opened. The final
	 * writeEndObject closes the root object that preProcess opened.
	 */
	private void postProcessInitiator(List<String> finalKeys, HashMap metaDataMap, JsonGenerator jsonGenerator, Stack<KeyMap> keyStack) throws InvalidJsonStructure, IOException {
			Long startTime2 = 0L;
			String methodName = "postProcessInitiator";
			Long startTime1 = 0L;
		try {
			if(finalKeys.size() > 0) {
					startTime2 = System.currentTimeMillis();
					Map map = postProcess(metaDataMap);
					STREAMING_LOGGER.log(Level.INFO, "post process time:{0} ms ",(System.currentTimeMillis() - startTime2));
					startTime1 = System.currentTimeMillis();
					validateAndMapValues(keyStack, map);
					STREAMING_LOGGER.log(Level.INFO, "validateAndMapValues time is :{0} ms", (System.currentTimeMillis() - startTime1));
					startTime1 = System.currentTimeMillis();
					writeHashMapToFile(jsonGenerator, keyStack, map);
					STREAMING_LOGGER.log(Level.INFO, "writeHashMapToFile time is :{0} ms", (System.currentTimeMillis() - startTime1));
					jsonGenerator.writeEndObject();
			}
		}catch (InvalidJsonStructure ex) {
			throw ex;
		} catch (Exception ex) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while post process", ex);
			throw ex;
		}
	}
	/**
	 * Walks the remaining keys from the outermost level inward. At each level that the postProcess
	 * map contains, the nested value is stored as that KeyMap's map, and a value that is not a Map
	 * raises InvalidJsonStructure. The walk stops at the first missing key, and deeper levels keep
	 * a null map.
	 */
	private void validateAndMapValues(Stack<KeyMap> keyStack, Map<String, Object> currentMap ) throws InvalidJsonStructure {
		String methodName= "validateAndMapValues"; 
		try {
			int i = 0;
			while (i < keyStack.size() && currentMap.containsKey(keyStack.get(i).key)) {
				if(currentMap.get(keyStack.get(i).key) instanceof Map) {
					keyStack.get(i).map = (Map<String, Object>) currentMap.get(keyStack.get(i).key);
				}
				else {
					STREAMING_LOGGER.log(Level.INFO, "The JSON structure provided does not match with the earlier format");
					throw new InvalidJsonStructure("The JSON structure provided does not match with the earlier format");
				}
				currentMap = keyStack.get(i).map;
				i++;
			}
		}catch(Exception ex) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while validating ", ex);
			throw ex;
		}
}
	/**
	 * Closes the open levels from the innermost outward, each time writing the extra fields that
	 * belong inside the level being closed. For keys ["a","b","c"], b's map is written whole and b
	 * is closed, then a's map without "b", then the root map without "a". A level with no map is
	 * closed with nothing added.
	 */
	private void writeHashMapToFile(JsonGenerator jsonGenerator, Stack<KeyMap> keyStack, Map<String, Object> map) throws IOException {
			String previousKey = null;
			String methodName = "writeHashMapToFile";
		try {
			while (!keyStack.empty()) {
					KeyMap keyMap = keyStack.pop();
					if (keyMap.map != null) {
						if((previousKey)!=null) {
							generateWithFilter(keyMap.map, jsonGenerator, previousKey);
						}
						else {
							generateWithoutFilter(keyMap.map,jsonGenerator);
						}
					}
					// The key just closed is remembered so the enclosing level skips the entry of
					// the same name, which would otherwise repeat a field already written.
					previousKey = keyMap.key;
					jsonGenerator.writeEndObject();
			}
			// With no open levels left, previousKey is null and the whole root map is written into
			// the root object.
			if((previousKey)!=null) {
				generateWithFilter(map, jsonGenerator, previousKey);
			}
			else {
				generateWithoutFilter(map,jsonGenerator);
			}
		} catch (Exception e) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error occured while writing hash map", e);
			throw e;
		} catch (StackOverflowError ex) {		
			throw ex;
		}
	}

	/**
	 * Checks that the file still exists and returns a lambda that copies it to the response stream
	 * when the framework invokes it. The file is deleted in the lambda's finally block, so the
	 * output can be written out only once.
	 */
	private StreamingOutput streamFileContents(String filePathStr) throws Exception {
		StreamingOutput response=null;
		String methodName= "streamFileContents";
		try {
			if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(filePathStr)) {
				throw new StreamCorruptedException("The Intermediate file required for streaming has been deleted while processing");
			}
			// Checked IO failures are wrapped in RuntimeException so that the error leaves the
			// lambda.
			response = output -> {
				try (InputStream inputStream = ApiFactoryProvider.getFileAccessAPI().readFile(filePathStr)) {
						STREAMING_LOGGER.log(Level.INFO, "Starting to stream the file.");
						IOUtils.copy(inputStream, output);
						STREAMING_LOGGER.log(Level.INFO, "Finished streaming the file.");
					} catch (IOException e) {
						STREAMING_LOGGER.log(Level.INFO, "Error while streaming the file.", e);
						throw new RuntimeException("Error while streaming JSON file", e);
					} catch (Exception e) {
						STREAMING_LOGGER.log(Level.INFO, "Error while streaming the file.", e);
						throw new RuntimeException(e);
					} finally {
					if (ApiFactoryProvider.getFileAccessAPI().isFileExists(filePathStr)) {
						try {
							STREAMING_LOGGER.log(Level.INFO, "Attempting to delete the file.");
							ApiFactoryProvider.getFileAccessAPI().deleteFile(filePathStr);
							STREAMING_LOGGER.log(Level.INFO, "File deleted successfully.");
						} catch (Exception ex1) {
							STREAMING_LOGGER.log(Level.INFO, "Exception while deleting the file", ex1);
						}
					}
				}
			};
		} catch (Exception ex) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName, "Error while streaming file contents", ex);
			throw ex;
		}
		return response;
	}

	
	// Converts Hash Map to file in StreamingOutput by ignoring the previous key that is given to it.
	private void generateWithFilter(Map<String, Object> map, JsonGenerator jsonGenerator, String previousKey) throws IOException, StackOverflowError {
		String methodName= "generateWithFilter";
		try {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if(!entry.getKey().equalsIgnoreCase(previousKey)) {
				jsonGenerator.writeObjectField(entry.getKey(), entry.getValue());
			}
		}
		} catch (Exception ex) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName,
					"Error while writing the other keys hashmap to a file avoiding the previous key", ex);
			throw ex;
		} catch (StackOverflowError e) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName,
					"Given Hash map forms a cycle, so please provide a valid hash map to process", e);
			throw e;
		}
	}
	
	// Converts the Hash Map to File in StreamingOutput without skipping any key.
	private void generateWithoutFilter(Map<String, Object> map, JsonGenerator jsonGenerator) throws IOException, StackOverflowError {
		String methodName= "generateWithoutFilter";
		try {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if(entry.getValue() instanceof JSONArray || entry.getValue() instanceof ArrayList) {
				jsonGenerator.writeFieldName(entry.getKey());
				Object jsonObject = entry.getValue();
				if(jsonObject instanceof JSONArray) {
					JSONArray tempArray = (JSONArray) jsonObject;
					objMapper.writeValue(jsonGenerator, tempArray.toList());
				} else {
					objMapper.writeValue(jsonGenerator, jsonObject);
				}
			}
			else {
				jsonGenerator.writeFieldName(entry.getKey());
				objMapper.writeValue(jsonGenerator, entry.getValue());
			}
			}
		} catch (Exception ex){
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName,
					"Error while writing the other keys hashmap to a file", ex);
			throw ex;
		} catch (StackOverflowError e) {
			SyMLogger.error(STREAMING_LOGGER, sourceClass, methodName,
					"Given Hash map forms a cycle, so please provide a valid hash map to process", e);
			throw e;
		}
	}
	
	
	/**
	 * Converts the current row of the data set into the map written as one array element.
	 */
	public abstract Map construct(DataSet dataSet);
	/**
	 * Receives the metadata map after streaming and returns the map whose entries are merged
	 * around the row array; its nesting must follow the top-level keys.
	 */
	public abstract Map postProcess(Map paramMap);
}
