/*
 * Runs two main programs against a local x3interface database and checks both what they print and
 * the rows they leave behind.
 */
package com.norrovan.testcase;

import com.norrovan.pub.DbCommon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.Test;

public class MainsTest {
	private final DbCommon db = new DbCommon("jdbc:postgresql://127.0.0.1:5432/x3interface", "x3interface", "DB_PASSWORD");

	/**
	 * Replaces System.out with a buffer while main runs and restores it even on failure, then
	 * echoes the captured text to the real output and returns it.
	 */
	private static String printedBy(Callable<Void> main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.call();
		} finally {
			System.setOut(out);
		}
		System.out.print(printed);
		return printed.toString();
	}

	@Test
	public void upgradeTimeSubmitsTheAppsOfConfigTxt() throws Exception {
		// Resets to a known state: like with _ matches those names with any single final
		// character, and one STOPPED row is then added.
		db.updateRecord("delete from apps where name like 'jctestclouddemo00_'");
		db.updateRecord("insert into apps(name, state) values ('jctestclouddemo002', 'STOPPED')");
		String printed = printedBy(() -> {
			TestUpgradeTime.main(new String[0]);
			return null;
		});
		// Expects the printed summary of one of three domains and the ger_name column set on the
		// inserted row.
		Assert.assertTrue(printed, printed.contains("response:1 of 3 domains submitted to geronimo_v2016-01-26"));
		ResultSet rs = db.queryRecord("select ger_name from apps where name='jctestclouddemo002'");
		Assert.assertTrue(rs.next());
		Assert.assertEquals("geronimo_v2016-01-26", rs.getString(1));
	}

	@Test
	public void testMainPushesJctestclouddemo011() throws Exception {
		// Deletes the row first, so it must exist again after the run with the expected org id and
		// app ids.
		db.updateRecord("delete from apps where name='jctestclouddemo011'");
		String printed = printedBy(() -> {
			com.norrovan.testcase.Test.main(new String[0]);
			return null;
		});
		// The first printed line must be 127.0.0.1.
		Assert.assertTrue(printed, printed.startsWith("127.0.0.1\n"));
		ResultSet rs = db.queryRecord("select org_id, app_ids from apps where name='jctestclouddemo011'");
		Assert.assertTrue(rs.next());
		Assert.assertEquals("90000005534", rs.getString(1));
		Assert.assertEquals("7", rs.getString(2));
	}
}
