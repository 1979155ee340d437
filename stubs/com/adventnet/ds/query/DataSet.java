// Stand-in for the product framework's DataSet, which is not served anywhere: the rows of a query's JDBC result.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {

    private final ResultSet resultSet;
    private final String[] columnNames;

    public DataSet(ResultSet resultSet) throws SQLException {
        this.resultSet = resultSet;
        ResultSetMetaData metaData = resultSet.getMetaData();
        columnNames = new String[metaData.getColumnCount()];
        for (int i = 1; i <= columnNames.length; i++) {
            columnNames[i - 1] = metaData.getColumnLabel(i);
        }
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    // index starts at 1, as in JDBC
    public String getColumnName(int index) {
        return columnNames[index - 1];
    }

    // closes the result and its statement
    public void close() throws SQLException {
        Statement statement = resultSet.getStatement();
        resultSet.close();
        if (statement != null) {
            statement.close();
        }
    }

    // unchecked, as the callers' construct(DataSet) declares no exception
    public Object getValue(int index) {
        try {
            return resultSet.getObject(index);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
