// Stand-in for the product framework's Range, which is not served anywhere: which rows of a query's result to fetch.
package com.adventnet.ds.query;

public class Range {

    private final int start;
    private final int count;

    public Range(int start, int count) {
        this.start = start;
        this.count = count;
    }

    String toSQL() {
        return " OFFSET " + start + " ROWS FETCH NEXT " + count + " ROWS ONLY";
    }
}
