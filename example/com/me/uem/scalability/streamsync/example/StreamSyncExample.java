/*
 * Creates and fills a three-row VULNERABILITY table, selects its three columns, then exports them
 * twice through the streamsync library, once as JSON and once as CSV, each with a page limit of 2.
 * The JSON subclass maps each DataSet row to column names and reshapes the paging counters in
 * postProcess. The CSV subclass turns each row into a plain value list. The CSV run's last row
 * supplies the VULNERABILITYID that becomes a base64 paging cursor. The table must exist before
 * either export reads it.
 */
package com.me.uem.scalability.streamsync.example;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.uem.scalability.streamsync.Configuration;
import com.me.uem.scalability.streamsync.CursorEncodeDecode;
import com.me.uem.scalability.streamsync.StreamSyncApi;
import com.me.uem.scalability.streamsync.StreamSyncCsvApi;
import com.me.uem.scalability.streamsync.model.StreamResult;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part: a VULNERABILITY table in the stand-in database, one JSON export, one CSV export
 * and a paging cursor made from the last row.
 */
public class StreamSyncExample {

    static class VulnerabilityJson extends StreamSyncApi {
        @Override
        public Map construct(DataSet dataSet) {
            // LinkedHashMap keeps select-column order, so keys come out as VULNERABILITYID, NAME,
            // SEVERITY.
            Map<String, Object> row = new LinkedHashMap<>();
            // DataSet columns are 1-based, so the loop runs from 1 through getColumnCount
            // inclusive.
            for (int i = 1; i <= dataSet.getColumnCount(); i++) {
                row.put(dataSet.getColumnName(i), dataSet.getValue(i));
            }
            return row;
        }

        @Override
        public Map postProcess(Map paramMap) {
            Map<String, Object> response = new LinkedHashMap<>();
            // Only totalRecordsCount and nextRowAvailable are carried over from paramMap; any
            // other entries are dropped.
            response.put("total", paramMap.get("totalRecordsCount"));
            response.put("hasMore", paramMap.get("nextRowAvailable"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("message_response", response);
            result.put("message_version", "1.0");
            return result;
        }
    }

    static class VulnerabilityCsv extends StreamSyncCsvApi {
        @Override
        public List<Object> construct(DataSet ds) {
            // Holds values only, in select-column order, with no column names.
            List<Object> record = new ArrayList<>();
            for (int i = 1; i <= ds.getColumnCount(); i++) {
                record.add(ds.getValue(i));
            }
            return record;
        }
    }

    public static void main(String[] args) throws Exception {
        // The connection and statement are closed by try-with-resources before the query is built
        // and run.
        try (Connection connection = SyMUtil.getReadOnlyConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE VULNERABILITY (VULNERABILITYID BIGINT PRIMARY KEY, NAME VARCHAR(100), SEVERITY INT)");
            statement.execute("INSERT INTO VULNERABILITY VALUES (1, 'CVE-2024-0001', 3), (2, 'CVE-2024-0002', 4), (3, 'CVE-2024-0003', 2)");
        }
        SelectQuery query = new SelectQuery(new Table("VULNERABILITY"));
        for (String column : new String[] {"VULNERABILITYID", "NAME", "SEVERITY"}) {
            query.addSelectColumn(new Column("VULNERABILITY", column));
        }

        HashMap metaDataMap = new HashMap();
        // metaDataMap is passed into run and printed afterwards, so whatever paging data the run
        // stores in it shows up on the next line.
        new VulnerabilityJson().run(query, Arrays.asList("message_response", "vulnerabilities"), metaDataMap, 2).write(System.out);
        System.out.println("\npaging: " + metaDataMap);

        Configuration configuration = Configuration.Builder().SelectQuery(query).PageLimit(2).csvDataFormat().streamData().And().build();
        StreamResult result = new VulnerabilityCsv().run(configuration).apply(System.out);
        System.out.println("next sync: " + result.isNextSync() + ", last row: " + result.lastRow());

        CursorEncodeDecode cursor = new CursorEncodeDecode();
        // The cursor keys the value by column name; String.valueOf turns a null lookup into the
        // text "null" instead of throwing.
        cursor.put("VULNERABILITYID", String.valueOf(result.lastRow().get("VULNERABILITYID")));
        String encoded = CursorEncodeDecode.base64Encode(cursor);
        // Decoding the just-encoded string shows the round trip.
        System.out.println("cursor: " + encoded + " decodes to " + CursorEncodeDecode.base64Decode(encoded));
    }
}
