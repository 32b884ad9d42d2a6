/*
 * Tracks one pooled JDBC connection: whether it is borrowed, and when it was last released. The
 * pool's cleanup compares that release time with the current time.
 */
package org.zaldevia;

import java.sql.Connection;
import java.sql.SQLException;

public class PoolConnection {

    private Connection connection;
    private boolean inUse;
    private long lastUse;
    

    public PoolConnection() {
        inUse = false;
        lastUse = System.currentTimeMillis();
    }

    public boolean borrow() {
    	try {
    		// A closed connection is never handed out, and a failed isClosed check also counts as
    		// not free.
    		boolean free = !inUse && !connection.isClosed();
            if (free) {
                setUsed(true);
            }
            return free;
    	} catch (SQLException e) {
    		e.printStackTrace();
    		return false;
    	}
    }

    public Connection getConnection() {
        return connection;
    }

    public long getLastUse() {
        return lastUse;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void release() {
        setUsed(false);
    }

    public PoolConnection setConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public void setUsed(boolean used) {
        inUse = used;
        // lastUse is stamped only on release and at construction, so idle time counts from the end
        // of the last borrow.
        if (!used) {
            lastUse = System.currentTimeMillis();
        }
    }
}
