/*
 * Integration tests for VoteChecker and its MySQL connection pool, run against a live database
 * whose connection details come from environment variables. Every test shares the one checker
 * built before any test runs, and query sends raw SQL through the handler's worker and blocks on
 * the future. Tests that shut down or seed a pool build their own MySQL or MySQLConnectionPool
 * instead of touching the shared one.
 */
package org.zaldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the MariaDB that test.sh starts; MySQL's constants are read once per JVM, so every
 * test shares this one VoteChecker and its cleanup thread.
 */
public class VoteCheckerTest {
	private static VoteChecker checker;

	@BeforeClass
	public static void connect() {
		checker = new VoteChecker(System.getenv("DB_HOST"), System.getenv("DB_NAME"), System.getenv("DB_USER"), System.getenv("DB_PASS"));
	}

	private static ResultSet query(String sql, Object... params) throws Exception {
		// get() blocks until the worker has run the statement; a failure surfaces wrapped in an
		// ExecutionException.
		return VoteChecker.getMySQLHandler().getWorker().submit(new MySQLResultCallable(0, sql, params)).get();
	}

	@Test
	public void claimsPendingRewardOnce() throws Exception {
		query("INSERT INTO has_voted (username, rewardid, given) VALUES (?, ?, '0'), (?, ?, '0')", "claim me", 7, "claim me", 7);
		VoteReward reward = checker.getReward("claim me");
		// The test expects the space to come back as an underscore, and expects no second reward
		// under that name even though two pending rows were inserted.
		assertEquals("claim_me", reward.getPlayerName());
		assertEquals(7, reward.getReward());
		assertNull(checker.getReward("claim_me"));
	}

	@Test
	public void nothingToClaim() {
		assertNull(checker.getReward("nobody"));
		// An empty name is expected to yield null rather than throw.
		assertNull(checker.getReward(""));
	}

	@Test
	public void bindsParamsInOrder() throws Exception {
		// Gives -1 only if 2 binds to the first placeholder; reversed binding would give 1.
		ResultSet rs = query("SELECT ? - ?", 2, 3);
		assertTrue(rs.next());
		assertEquals(-1, rs.getInt(1));
		Statement stmt = rs.getStatement();
		rs.close();
		// Closing the result set is expected to close its statement as well.
		assertTrue(stmt.isClosed());
	}

	@Test
	public void reusesReleasedAndDropsClosedConnections() throws Exception {
		MySQLConnectionPool pool = VoteChecker.getMySQLHandler().getPool(0);
		PoolConnection c = pool.getFreeConnection();
		c.release();
		assertSame(c, pool.getFreeConnection());
		// Closing the raw connection behind the pool's back must make cleanup drop the entry.
		c.getConnection().close();
		VoteChecker.getMySQLHandler().cleanup();
		assertFalse(pool.getPool().contains(c));
	}

	@Test
	public void cleanupKeepsBorrowedAndDropsIdleConnections() throws Exception {
		MySQLConnectionPool pool = VoteChecker.getMySQLHandler().getPool(0);
		PoolConnection borrowed = pool.getFreeConnection();
		PoolConnection idle = pool.getFreeConnection();
		idle.release();
		// Sleeps past STALE_CONNECTION with a 2000 ms margin so the released entry counts as
		// stale, while the borrowed one must survive because it is in use.
		Thread.sleep(MySQL.STALE_CONNECTION + 2000);
		VoteChecker.getMySQLHandler().cleanup();
		assertFalse(borrowed.getConnection().isClosed());
		assertTrue(pool.getPool().contains(borrowed));
		assertFalse(pool.getPool().contains(idle));
		borrowed.release();
	}

	@Test
	public void cleanupWaitsForConnectionBeingAdded() throws Exception {
		MySQLConnectionPool pool = new MySQL().getPool(0);
		Thread adder = new Thread(() -> pool.getFreeConnection());
		// A borrowed entry whose check, during cleanup, has another thread open and add a connection.
		PoolConnection busy = new PoolConnection().setConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			adder.start();
			adder.join(1000);
			return false;
		}));
		busy.setUsed(true);
		pool.getPool().add(busy);
		pool.cleanConnections();
		adder.join();
		// Two entries: the busy one plus the connection the adder opened during cleanup.
		assertEquals(2, pool.getPool().size());
	}

	@Test
	public void shutdownClosesPooledConnections() throws Exception {
		MySQL mysql = new MySQL();
		PoolConnection c = mysql.getPool(0).getFreeConnection();
		c.release();
		mysql.shutdown();
		// Released, idle connections must also be closed by shutdown.
		assertTrue(c.getConnection().isClosed());
	}

	@Test
	public void unreachableServerGivesNoConnection() {
		// Port 1 on localhost is expected to refuse the connection.
		MySQLConnectionPool pool = new MySQLConnectionPool(1).addDetail("url", "jdbc:mysql://127.0.0.1:1/votes").addDetail("user", "votes").addDetail("password", "");
		assertNull(pool.getFreeConnection());
		assertTrue(pool.getPool().isEmpty());
	}
}
