package org.zaldevia;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MySQLConnectionPool {
    private HashMap<String, String> details;
    private ArrayList<PoolConnection> pool;

    /**
     * numconn only sizes the backing list; the pool can grow past it.
     */
    public MySQLConnectionPool(int numconn) {
        details = new HashMap<String, String>();
        pool = new ArrayList<PoolConnection>(numconn);
    }

    public MySQLConnectionPool addDetail(String key, String value) {
        details.put(key, value);
        return this;
    }

    /**
     * Remove all stale connections from the pool
     */
    public synchronized void cleanConnections() {
        // Removal goes through the iterator, and the lock shared with getFreeConnection keeps
        // other threads from adding or borrowing meanwhile, so no ConcurrentModificationException.
        Iterator<PoolConnection> iterator = pool.iterator();
        // Read the time once so every connection is judged against the same moment.
        long time = System.currentTimeMillis();
        while (iterator.hasNext()) {
            PoolConnection c = iterator.next();
            try {
                // Keep the connection if it is in use or has been used recently, and its physical connection is still open.
                if ((c.isInUse() || time - c.getLastUse() < MySQL.STALE_CONNECTION) && !c.getConnection().isClosed()) {
                    continue;
                }
                // Make sure we close the physical connection.
                if (!c.getConnection().isClosed()) {
                    c.getConnection().close();
                }
                // Remove from the pool.
                iterator.remove();
            } catch (Exception e) {
                // On failure the entry stays in the pool and is checked again on the next pass.
                e.printStackTrace();
            }
        }
    }

    /**
     * Get an unused connection from the pool.
     */
    public synchronized PoolConnection getFreeConnection() {
        // Reuses the first connection that borrow() accepts; closed or busy ones are skipped.
        for (int i = 0; i < pool.size(); i++) {
            PoolConnection c = pool.get(i);
            if (c.borrow()) {
                return c;
            }
        }
        // No free connection was found, so a new one is opened and added; null if none can be opened.
        PoolConnection c = new PoolConnection();
        try {
            // Needs the "url", "user" and "password" details set through addDetail.
            c.setConnection(DriverManager.getConnection(details.get("url"), details.get("user"), details.get("password")));
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        // Set borrowed so only this caller obtains it.
        c.borrow();
        // Added only after borrowing, so the new entry is never handed to another caller.
        pool.add(c);
        return c;
    }

    public ArrayList<PoolConnection> getPool() {
        return pool;
    }
}
