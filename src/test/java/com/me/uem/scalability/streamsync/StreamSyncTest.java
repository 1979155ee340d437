/*
 * Runs the JSON and CSV sync APIs end to end against a three-row VULNERABILITY table, checking the
 * streamed bodies, the paging metadata and the files left behind. Small subclasses supply each
 * row's values, and for JSON a post-processing function; helpers build select queries with nested
 * subqueries and count files under the shared home folder. The table is created once, so every
 * test reads the same rows.
 */
package com.me.uem.scalability.streamsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.uem.scalability.streamsync.model.StreamResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.ws.rs.core.StreamingOutput;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamSyncTest {

    /**
     * Shared by all tests and set as server.home, so the folders counted by files() live here.
     */
    @TempDir
    static Path home;

    /**
     * JSON API under test whose post-processing is swapped per test through a function.
     */
    static class Json extends StreamSyncApi {
        final Function<Map, Map> post;

        Json(Function<Map, Map> post) {
            this.post = post;
        }

        /**
         * Reads only columns 1 and 2, counting from 1, so a derived third column never reaches the
         * row.
         */
        public Map construct(DataSet dataSet) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", dataSet.getValue(1));
            row.put("name", dataSet.getValue(2));
            return row;
        }

        public Map postProcess(Map paramMap) {
            return post.apply(paramMap);
        }
    }

    static class Csv extends StreamSyncCsvApi {
        public List<Object> construct(DataSet ds) {
            return Arrays.asList(ds.getValue(1), ds.getValue(2));
        }
    }

    /**
     * Sets server.home before anything reads it, then creates and fills the table all tests query.
     */
    @BeforeAll
    static void createTable() throws Exception {
        System.setProperty("server.home", home.toString());
        try (Connection connection = SyMUtil.getReadOnlyConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE VULNERABILITY (ID BIGINT PRIMARY KEY, NAME VARCHAR(20))");
            statement.execute("INSERT INTO VULNERABILITY VALUES (1, 'CVE-1'), (2, 'CVE-2'), (3, 'CVE-3')");
        }
    }

    /**
     * Selects ID and NAME qualified by the alias, which must match the table name or a derived
     * table's alias.
     */
    static SelectQuery query(Table table, String alias) {
        SelectQuery query = new SelectQuery(table);
        query.addSelectColumn(new Column(alias, "ID"));
        query.addSelectColumn(new Column(alias, "NAME"));
        return query;
    }

    static SelectQuery vulnerabilities() {
        return query(new Table("VULNERABILITY"), "VULNERABILITY");
    }

    /**
     * Adds the subquery as a derived column S, hiding a table inside the select list.
     */
    static SelectQuery withColumn(SelectQuery subQuery) {
        SelectQuery query = vulnerabilities();
        query.addSelectColumn(new DerivedColumn("S", subQuery));
        return query;
    }

    static String write(StreamingOutput output) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        output.write(out);
        return out.toString("UTF-8");
    }

    /**
     * File.list gives null when the folder does not exist, which counts as no files.
     */
    static int files(String folder) {
        String[] names = new File(home.toFile(), folder).list();
        return names == null ? 0 : names.length;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    void jsonFromConfigurationNestsRowsUnderKeys() throws Exception {
        HashMap<String, Object> parameters = new HashMap<>(map("version", "v2"));
        Configuration configuration = Configuration.Builder().SelectQuery(vulnerabilities()).PageLimit(2)
                .jsonDataFormat().setTopLevelKeys(Arrays.asList("response", "rows")).setParametersMap(parameters).build().build();
        Json api = new Json(params -> {
            Map<String, Object> result = map("response", map("total", params.get("totalRecordsCount")));
            result.put("version", params.get("version"));
            return result;
        });

        // Rows go under response.rows; the post-processed map adds total beside rows and version
        // at the top, total being the 2 rows on this page.
        assertEquals("{\"response\":{\"rows\":[{\"id\":1,\"name\":\"CVE-1\"},{\"id\":2,\"name\":\"CVE-2\"}],\"total\":2},\"version\":\"v2\"}",
                write(api.run(configuration)));
        // The parameters map also receives metadata: a third row lies past the limit of 2, and the
        // last id comes back as a Long from the BIGINT column.
        assertEquals(true, parameters.get("nextRowAvailable"));
        assertEquals(2L, ((Map) parameters.get("lastRow")).get("id"));
        assertEquals(0, files("sync_files"));
    }

    @Test
    void jsonWithoutKeysIsPlainArray() throws Exception {
        HashMap<String, Object> metaData = new HashMap<>();
        // An empty key list yields a bare JSON array, and a limit of 3 covers all three rows, so
        // no further page is flagged.
        String body = write(new Json(params -> null).run(vulnerabilities(), Collections.emptyList(), metaData, 3));

        assertEquals("[{\"id\":1,\"name\":\"CVE-1\"},{\"id\":2,\"name\":\"CVE-2\"},{\"id\":3,\"name\":\"CVE-3\"}]", body);
        assertEquals(3L, metaData.get("totalRecordsCount"));
        assertEquals(false, metaData.get("nextRowAvailable"));
    }

    @Test
    void jsonOnlyForAllowedTables() throws Exception {
        SelectQuery secret = query(new Table("SECRETS"), "SECRETS");
        SelectQuery secretColumn = withColumn(secret);
        SelectQuery hidden = query(new DerivedTable("VULNERABILITY", secret), "VULNERABILITY");
        // Each query reaches SECRETS: directly, through a derived table or column, or behind a
        // derived table aliased VULNERABILITY, up to two levels deep.
        for (SelectQuery refused : Arrays.asList(secret, query(new DerivedTable("D", secret), "D"), secretColumn,
                query(new DerivedTable("D", hidden), "D"), query(new DerivedTable("D", secretColumn), "D"),
                withColumn(hidden), withColumn(secretColumn))) {
            // A refused query gives a null body rather than an exception.
            assertNull(new Json(params -> null).run(refused, Collections.emptyList(), new HashMap(), 2));
        }
        assertEquals(0, files("sync_files"));

        // A lowercase table name is accepted; the range keeps this column subquery to one row.
        SelectQuery firstName = query(new Table("vulnerability"), "vulnerability");
        firstName.setRange(new Range(0, 1));
        SelectQuery allowed = query(new DerivedTable("D", vulnerabilities()), "D");
        allowed.addSelectColumn(new DerivedColumn("FIRST", firstName));
        // FIRST is column 3, so it never appears, and the limit of 2 cuts output to two rows.
        assertEquals("[{\"id\":1,\"name\":\"CVE-1\"},{\"id\":2,\"name\":\"CVE-2\"}]",
                write(new Json(params -> null).run(allowed, Collections.emptyList(), new HashMap(), 2)));
    }

    @Test
    void jsonPostProcessNotMatchingKeysFails() {
        // response maps to a string, so rows cannot be nested under response.rows and run throws.
        Json api = new Json(params -> map("response", "not an object"));

        assertThrows(InvalidJsonStructure.class,
                () -> api.run(vulnerabilities(), Arrays.asList("response", "rows"), new HashMap(), 2));
        assertEquals(0, files("sync_files"));
    }

    @Test
    void csvStreamedWithHeader() throws Exception {
        // With streamData the CSV rows form the response body itself.
        Configuration configuration = Configuration.Builder().SelectQuery(vulnerabilities()).PageLimit(2)
                .csvDataFormat().streamData().And().build();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamResult result = new Csv().run(configuration).apply(out);

        // The header comes from the column labels, and records end with CRLF.
        assertEquals("ID,NAME\r\n1,CVE-1\r\n2,CVE-2\r\n", out.toString("UTF-8"));
        assertTrue(result.isNextSync());
        // The cursor row is keyed by column label and holds the last written ID, 2; the unread
        // third row makes isNextSync true.
        assertEquals(2L, result.lastRow().get("ID"));
        assertEquals(0, files("sync_files_csv"));
    }

    @Test
    void csvSavedLocallyIsKeptUnlessDeletedAtEnd() throws Exception {
        Configuration.ConfigBuilder builder = Configuration.Builder().SelectQuery(vulnerabilities()).PageLimit(2)
                .FilePath(home.resolve("saved").toString()).FileName("rows.csv");
        Path saved = home.resolve("saved").resolve("rows.csv");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new Csv().run(builder.csvDataFormat().And().build()).apply(out);
        // When saving to a file the body is only the quoted JSON string Success.
        assertEquals("\"Success\"", out.toString("UTF-8"));
        assertEquals("ID,NAME\r\n1,CVE-1\r\n2,CVE-2\r\n", new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));

        new Csv().run(builder.csvDataFormat().withHeaders(false).And().build()).apply(out);
        // The second run replaces the file rather than appending, now without the header line.
        assertEquals("1,CVE-1\r\n2,CVE-2\r\n", new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));

        new Csv().run(builder.csvDataFormat().deleteFileAtEnd().And().build()).apply(out);
        // deleteFileAtEnd removes the file once apply returns.
        assertFalse(Files.exists(saved));
    }
}
