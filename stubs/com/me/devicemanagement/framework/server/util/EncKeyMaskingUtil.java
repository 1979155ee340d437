// Stand-in for the product framework's EncKeyMaskingUtil, which is not served anywhere: the query's SQL for the log (the stand-in queries hold no keys to mask).
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.SelectQuery;

public class EncKeyMaskingUtil {

    public static String getSQLQueryForLogging(SelectQuery selectQuery) {
        return selectQuery.toSQL();
    }
}
