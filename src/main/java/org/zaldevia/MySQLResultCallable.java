/*
 * Runs one SQL statement with bound parameters on a connection borrowed from the handler's pool at
 * the given index, as a task for an executor. The connection is released whether the statement
 * succeeds or fails. A result set, if there is one, is returned open, and its statement closes
 * when it does.
 */
package org.zaldevia;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

public class MySQLResultCallable implements Callable<ResultSet> {
    private String  query;
    private int pool;
    private Object[] params;

    public MySQLResultCallable(int pool, String query) {
        this.query = query;
        this.pool = pool;
        this.params = new Object[0];
    }

    public MySQLResultCallable(int pool, String query, Object... params) {
        this.query = query;
        this.pool = pool;
        // A null array becomes an empty one, so the binding loop runs zero times.
        this.params = params == null ? new Object[0] : params;
    }

    @Override
    public ResultSet call() throws Exception {
        PoolConnection c = VoteChecker.getMySQLHandler().getPool(pool).getFreeConnection();
        if ( c == null ) {
            throw new Exception( "Unable to use/create a MySQL connection, Please make sure the MySQL server is running and accepting connections." );
        }
        PreparedStatement stmt = null;
        try {
            stmt = c.getConnection().prepareStatement(query);
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1, so params[0] fills the first "?".
                stmt.setObject(i + 1, params[i]);
            }
            stmt.execute();
            // The statement closes when the caller closes its result set, or here when there is none.
            ResultSet rs = stmt.getResultSet();
            if (rs == null) {
                stmt.close();
            } else {
                stmt.closeOnCompletion();
            }
            return rs;
        } catch (Exception e) {
            if (stmt != null) {
                stmt.close();
            }
            throw e;
        } finally {
            // This runs on every path after a successful borrow, so a failing statement never
            // leaves the connection marked in use.
            c.release();
        }
    }
}
