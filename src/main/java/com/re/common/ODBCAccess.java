package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One database connection, used through a prepared statement at a time.
 */
public class ODBCAccess {

	private Connection connection;
	private PreparedStatement statement;

	/**
	 * @param pConnection : the open connection to use
	 */
	public ODBCAccess(Connection pConnection) {
		connection = pConnection;
	}

	/**
	 * Prepares the statement that the next calls fill and run, closing the previous one
	 * @param pSql : the SQL, with '?' for each value
	 */
	public void CreatePrepareStatement(String pSql) throws SQLException {
		// Closing the previous statement also closes its ResultSet, so read those rows before
		// preparing the next.
		if (statement != null)
			statement.close();
		statement = connection.prepareStatement(pSql);
	}

	/**
	 * @param pIndex : the place of the value, from 1
	 * @param pValue : the value, null for SQL NULL
	 */
	public void SetField(int pIndex, Object pValue) throws SQLException {
		// A statement must be prepared first. Indexes start at 1, following the order of the '?'
		// in the SQL.
		statement.setObject(pIndex, pValue);
	}

	/**
	 * @return the number of rows that the statement affected
	 */
	public int InsertUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	/**
	 * @return the rows that the statement selects
	 */
	public ResultSet Query() throws SQLException {
		return statement.executeQuery();
	}

	/**
	 * Closes the statement and the connection
	 */
	public void Disconnect() {
		try {
			// A failure to close is logged, not thrown, so this can run in finally blocks.
			connection.close();
		} catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "ODBCAccess:: Disconnect");
		}
	}
}
