package org.zaldevia;

import java.sql.ResultSet;
import java.util.concurrent.Future;

public class VoteChecker {
	
	private static String host;
	private static String dbname;
	private static String user;
	private static String pass;
	private static MySQL mySQLHandler;	
	
	/**
	 * The statics must be assigned before new MySQL(), because MySQL's constants read them during
	 * class initialisation.
	 */
	public VoteChecker(String host, String dbname, String user, String pass) {
		VoteChecker.host = host;
		VoteChecker.dbname = dbname;
		VoteChecker.user = user;
		VoteChecker.pass = pass;
		mySQLHandler = new MySQL();
		// Runs cleanup about once per second. The loop ends only if the sleep throws, such as on
		// interrupt; as a daemon thread it does not keep the JVM alive.
		Thread cleaner = new Thread(new Runnable() {
			@Override
            public void run() {
				for (;;) {
					getMySQLHandler().cleanup();
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						break;
					}
				}
            }
		});
		cleaner.setDaemon(true);
		cleaner.start();
	}
	
	public VoteReward getReward(String username) {
		// Spaces become underscores, and the query applies the same replacement to the column, so
		// "a b" and "a_b" match the same rows.
		username = username.replaceAll(" ", "_");
		try {
			MySQLResultCallable query = new MySQLResultCallable(0, "SELECT rewardid FROM `has_voted` WHERE REPLACE(username, ' ', '_') = ? AND given='0'", username);
			Future<ResultSet> future = getMySQLHandler().getWorker().submit(query);
	        ResultSet rs = future.get();
	        
	        // Only the first pending row's rewardid is returned, but the update marks every row
	        // for that name as given.
	        if (rs.next()) {
	        	// Set reward given to 1.
	        	query = new MySQLResultCallable(0, "UPDATE `has_voted` SET given='1' WHERE REPLACE(username, ' ', '_') = ?", username);
    			future = getMySQLHandler().getWorker().submit(query);
    	        future.get();
	        	// If the rs has a result, user has voted.
	        	// Return a reward like they have voted.
	        	VoteReward reward = new VoteReward(username, rs.getInt("rewardid"));
	        	rs.close();
	        	return reward;
	        }
	        rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means no pending reward or an exception during the queries.
		return null;
	}
	
	public static MySQL getMySQLHandler() {
		return mySQLHandler;
	}
	
	public static String getHost() {
		return host;
	}
	
	public static String getDbname() {
		return dbname;
	}
	
	public static String getUser() {
		return user;
	}
	
	public static String getPass() {
		return pass;
	}
}
