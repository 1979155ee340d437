// Stand-in for the product framework's SelectQuery, which is not served anywhere: select columns over a table, with an optional range of rows.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SelectQuery {

    private final List<Table> tables = new ArrayList<>();
    private final List<Column> selectColumns = new ArrayList<>();
    private Range range = null;

    public SelectQuery(Table table) {
        tables.add(table);
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public List<Table> getTableList() {
        return tables;
    }

    public List<Column> getSelectColumns() {
        return selectColumns;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    // The query as SQL, for RelationalAPI and the log
    public String toSQL() {
        return "SELECT " + selectColumns.stream().map(Column::toSQL).collect(Collectors.joining(", "))
                + " FROM " + tables.stream().map(Table::toSQL).collect(Collectors.joining(", "))
                + (range == null ? "" : range.toSQL());
    }
}
