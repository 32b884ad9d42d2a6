package org.zaldevia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MySQL {

    /**
     * These constants copy VoteChecker's statics when this class is first initialised, so those
     * fields must be set before any MySQL use. Later changes to them are not seen.
     */
    public static final String HOST = VoteChecker.getHost();
    public static final String USERNAME = VoteChecker.getUser();
    public static final String PASSWORD = VoteChecker.getPass();
    
    /**
     * Each entry gets one pool at the same index; getPool(0) is the only database here.
     */
    public static final String[] DATABASES = {
        VoteChecker.getDbname()
    };
    
    
    public static final String HOST_BASE = "jdbc:mysql://";
    
    /**
     * Used only as the initial list capacity of each pool, not as a limit on connections.
     */
    public static final int MAX_CONNECTIONS = 5;
    /**
     * With one worker thread, submitted queries run one at a time in submission order.
     */
    public static final int THREAD_COUNT = 1;
    /**
     * Idle time in milliseconds (60 s) before cleanup closes and drops a connection.
     */
    public static final int STALE_CONNECTION = 60000;

    public static final String DRIVER = "org.gjt.mm.mysql.Driver";
    private MySQLConnectionPool[] pools;
    private ExecutorService workerService = Executors.newFixedThreadPool(THREAD_COUNT);

    public MySQL() {
        try {
            // A missing driver is only printed, and later connection attempts fail instead.
            Class.forName(DRIVER);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        pools = new MySQLConnectionPool[DATABASES.length];
        for (int i = 0; i < DATABASES.length; i++) {
            pools[i] = new MySQLConnectionPool(MAX_CONNECTIONS);
            pools[i].addDetail("url", parseURL(DATABASES[i])).addDetail("user", USERNAME).addDetail("password", PASSWORD);
        }
    }

    /**
     * Make sure to check each connection in each pool and clean the connections
     * if stale
     */
    public void cleanup() {
        for (MySQLConnectionPool pool : getPools()) {
            pool.cleanConnections();
        }
    }

    /**
     * Fetch a specific pool by index
     * @param index index
     * @return MySQLConnectionPool
     */
    public MySQLConnectionPool getPool(int index) {
        return pools[index];
    }

    public MySQLConnectionPool[] getPools() {
        return pools;
    }

    public ExecutorService getWorker() {
        return workerService;
    }

    public String parseURL(String database) {
        StringBuilder builder = new StringBuilder();
        builder.append(HOST_BASE);
        builder.append(HOST);
        builder.append("/");
        builder.append(database);
        return builder.toString();
    }
    
    /**
     * Stops the worker taking queries, then closes every physical connection, in use or not. A
     * failure on one is printed and the rest are still closed.
     */
    public void shutdown() {
    		workerService.shutdown();
    		for (int i = 0; i < pools.length; i++) {
    			// Holds the pool's lock, so cleanup can't drop entries from under the index.
    			synchronized (pools[i]) {
    				for (int j = 0; j < pools[i].getPool().size(); j++) {
    					try {
							pools[i].getPool().get(j).getConnection().close();
						} catch (Exception e) {
							e.printStackTrace();
						}
    				}
    			}
    		}
    }
}
