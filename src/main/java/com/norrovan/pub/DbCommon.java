/*
 * Runs SQL statements against a JDBC database using the url and credentials given once at
 * construction.
 */
package com.norrovan.pub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * 每次操作各用一个连接，用完即关，查询结果是断开连接的副本
 */
public class DbCommon {
	private String url;
	private String user;
	private String password;

	public DbCommon(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public ResultSet queryRecord(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url, user, password);
				Statement stat = conn.createStatement();
				ResultSet rs = stat.executeQuery(sql)) {
			// populate copies every row while rs is still open; try-with-resources closes rs, the
			// statement and the connection on return, so only the copy stays readable.
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			crs.populate(rs);
			return crs;
		}
	}

	public int updateRecord(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url, user, password);
				Statement stat = conn.createStatement()) {
			return stat.executeUpdate(sql);
		}
	}
}
