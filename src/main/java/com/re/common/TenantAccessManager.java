package com.re.common;

import com.belbefen.pro.StartupProperties;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out the database connections named in the startup properties: the primary one for
 * writes, the secondary one for reads. All tenants share one database.
 */
public class TenantAccessManager {

	public static final int WRITE_CONNECTION = 1;
	public static final int READ_CONNECTION = 2;

	/**
	 * Created eagerly. The manager keeps no per-tenant state.
	 */
	private static final TenantAccessManager cInstance = new TenantAccessManager();

	/**
	 * @return the shared manager
	 */
	public static TenantAccessManager getInstance() {
		return cInstance;
	}

	/**
	 * Opens a connection
	 * @param pTenantId : the tenant, or -1 for none
	 * @param pKind : WRITE_CONNECTION or READ_CONNECTION
	 * @return the connection, or null when it can't connect
	 */
	public ODBCAccess getODBCAccess(long pTenantId, int pKind) {
		// Each call opens a new connection; the caller must call Disconnect on it.
		LoggerI log = Log5jImp.getInstance();
		StartupProperties lvProperties = StartupProperties.getInstance();
		try {
			// Any kind other than WRITE_CONNECTION gets the secondary connection.
			if (pKind == WRITE_CONNECTION)
				return new ODBCAccess(DriverManager.getConnection(lvProperties.getPrimary_connection(),
						lvProperties.getPrimary_user(), lvProperties.getPrimary_password()));
			return new ODBCAccess(DriverManager.getConnection(lvProperties.getSecondary_connection(),
					lvProperties.getSecondary_user(), lvProperties.getSecondary_password()));
		} catch (SQLException e) {
			// The tenant id is used only in this log line.
			log.exception(e, "TenantAccessManager:: can't connect for tenant %s", pTenantId);
			return null;
		}
	}
}
