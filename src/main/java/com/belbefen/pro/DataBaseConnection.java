package com.belbefen.pro;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sococare.authorManager.Author;
import com.sococare.authorManager.AuthorAccount;
import com.support.pro.Profile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reads and writes the profiles and the authors in the database.
 */
public class DataBaseConnection {

	private static DataBaseConnection cInstance = null;

	/**
	 * @return the shared instance
	 */
	public static synchronized DataBaseConnection getInstance() {
		// Created on first use. getInstance is synchronized, so calls that race on the first use
		// still share one instance.
		if (cInstance == null)
			cInstance = new DataBaseConnection();
		return cInstance;
	}

	/**
	 * Reads the profiles whose posts are collected
	 * @return the profiles, none when they can't be read
	 */
	public List<Profile> getProfiles() {
		LoggerI log = Log5jImp.getInstance();
		List<Profile> lvProfiles = new LinkedList<Profile>();
		// Tenant -1 reads the profiles of every tenant, from the secondary (read) connection.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(-1, TenantAccessManager.READ_CONNECTION);
		// With no connection the list is empty, so the start loop has nothing to do.
		if (odbcAccess == null) return lvProfiles;
		try {
			odbcAccess.CreatePrepareStatement("SELECT id, tenantId, name, googleId, googleAccessToken, googleRefreshToken, googleQuery, googleLatestReceivedItem FROM profiles");
			ResultSet lvRows = odbcAccess.Query();
			while (lvRows.next()) {
				Profile lvProfile = new Profile();
				lvProfile.setId(lvRows.getString("id"));
				lvProfile.setTenantId(lvRows.getString("tenantId"));
				lvProfile.setName(lvRows.getString("name"));
				lvProfile.setGoogleId(lvRows.getString("googleId"));
				lvProfile.setGoogleAccessToken(lvRows.getString("googleAccessToken"));
				lvProfile.setGoogleRefreshToken(lvRows.getString("googleRefreshToken"));
				lvProfile.setGoogleQuery(lvRows.getString("googleQuery"));
				lvProfile.setGoogleLatestReceivedItem(lvRows.getString("googleLatestReceivedItem"));
				lvProfiles.add(lvProfile);
			}
		} catch (SQLException e) {
			// Rows read before the failure stay in the list and are returned.
			log.exception(e, "DataBaseConnection:: reading the profiles");
		} finally {
			odbcAccess.Disconnect();
		}
		return lvProfiles;
	}

	/**
	 * Stores the author and its accounts, unless the tenant already holds an author with the same
	 * account type and handle id as one of them
	 * @param pTenantId : the author's tenant
	 * @param pAuthor : the author to store
	 * @return the id of the author already stored, or null when this one was stored
	 */
	public synchronized String addAuthor(String pTenantId, Author pAuthor) {
		LoggerI log = Log5jImp.getInstance();
		// The tenant id only labels a failed connection in the log. Every tenant writes to the
		// primary database.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(pAuthor.getTenantId(), TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess == null) return null;
		try {
			// All lookups run before any insert. The first account already known in the tenant
			// decides the answer, and nothing is inserted. An author with no accounts is always
			// inserted.
			for (AuthorAccount lvAccount : pAuthor.getAccounts()) {
				odbcAccess.CreatePrepareStatement("SELECT authorId FROM authoraccounts WHERE tenantId = ? AND type = ? AND handleId = ?");
				odbcAccess.SetField(1, pTenantId);
				odbcAccess.SetField(2, lvAccount.getType());
				odbcAccess.SetField(3, lvAccount.getHandleId());
				ResultSet lvRows = odbcAccess.Query();
				// The row must be read before the next CreatePrepareStatement, which closes this
				// statement and its rows.
				if (lvRows.next())
					return lvRows.getString(1);
			}
			odbcAccess.CreatePrepareStatement("INSERT INTO authors (id, tenantId, itemId, name) VALUES (?, ?, ?, ?)");
			odbcAccess.SetField(1, pAuthor.getId());
			odbcAccess.SetField(2, pTenantId);
			odbcAccess.SetField(3, pAuthor.getItemId());
			odbcAccess.SetField(4, pAuthor.getName());
			odbcAccess.InsertUpdate();
			for (AuthorAccount lvAccount : pAuthor.getAccounts()) {
				odbcAccess.CreatePrepareStatement("INSERT INTO authoraccounts (authorId, tenantId, type, handleId, handleName, profileURL, imageURL) VALUES (?, ?, ?, ?, ?, ?, ?)");
				odbcAccess.SetField(1, pAuthor.getId());
				odbcAccess.SetField(2, pTenantId);
				odbcAccess.SetField(3, lvAccount.getType());
				odbcAccess.SetField(4, lvAccount.getHandleId());
				odbcAccess.SetField(5, lvAccount.getHandleName());
				odbcAccess.SetField(6, lvAccount.getProfileURL());
				odbcAccess.SetField(7, lvAccount.getImageURL());
				odbcAccess.InsertUpdate();
			}
		} catch (SQLException e) {
			// No transaction is opened and JDBC connections auto-commit by default, so rows
			// inserted before a failure stay.
			log.exception(e, "DataBaseConnection:: addAuthor");
		} finally {
			odbcAccess.Disconnect();
		}
		return null;
	}

	/**
	 * Stores the profile's mark, the time of its latest received item. A time later than the
	 * stored one replaces it; an earlier one leaves it, since feeds come newest first and the
	 * replies threads write it too.
	 * @param pProfileId : the profile
	 * @param pDate : the item's time, in epoch seconds
	 */
	public void saveLatestReceivedItem(String pProfileId, String pDate) {
		// A null or non-numeric time throws NumberFormatException.
		long lvDate = Long.parseLong(pDate);
		// The condition keeps the later time. With 100 stored, "300" replaces it; a later "200"
		// matches no row and changes nothing.
		update("UPDATE profiles SET googleLatestReceivedItem = ? WHERE id = ? AND googleLatestReceivedItem < ?", lvDate, pProfileId, lvDate);
	}

	/**
	 * Obtains a new access token for the profile's refresh token from the token endpoint, and
	 * stores it in the profile's row and on the profile
	 * @param pProfile : the profile whose access token expired
	 * @return the new access token, or null when none can be had
	 */
	public String refreshProfileAccessToken(Profile pProfile) {
		LoggerI log = Log5jImp.getInstance();
		StartupProperties lvProperties = StartupProperties.getInstance();
		// Each call uses its own client, which the finally block shuts down.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			List<NameValuePair> lvForm = new LinkedList<NameValuePair>();
			lvForm.add(new BasicNameValuePair("grant_type", "refresh_token"));
			lvForm.add(new BasicNameValuePair("refresh_token", pProfile.getGoogleRefreshToken()));
			lvForm.add(new BasicNameValuePair("client_id", lvProperties.getGoogle_client_id()));
			lvForm.add(new BasicNameValuePair("client_secret", lvProperties.getGoogle_client_secret()));
			HttpPost httpRequest = new HttpPost(lvProperties.getGoogle_token_url());
			httpRequest.setEntity(new UrlEncodedFormEntity(lvForm));
			String rep = Utilities.convertStreamToString(client.execute(httpRequest).getEntity().getContent());
			// A reply without access_token gives null, for example an error answer.
			String lvToken = new JSONObject(rep).optString("access_token", null);
			// The row is written before the profile, so the profile never holds a token that the
			// database lacks.
			if (lvToken == null || !update("UPDATE profiles SET googleAccessToken = ? WHERE id = ?", lvToken, pProfile.getId())) {
				log.error("DataBaseConnection:: no new access token for profile %s: %s", pProfile.getId(), rep);
				return null;
			}
			pProfile.setGoogleAccessToken(lvToken);
			return lvToken;
		} catch (Exception e) {
			log.exception(e, "DataBaseConnection:: refreshProfileAccessToken");
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Runs one statement on the write connection
	 * @return True if it ran, false otherwise
	 */
	private boolean update(String pSql, Object... pValues) {
		LoggerI log = Log5jImp.getInstance();
		// Always the primary database, whatever the tenant.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(-1, TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess == null) return false;
		try {
			odbcAccess.CreatePrepareStatement(pSql);
			// Values are bound in order, the first to '?' number 1.
			for (int lvIndex = 0; lvIndex < pValues.length; lvIndex++)
				odbcAccess.SetField(lvIndex + 1, pValues[lvIndex]);
			odbcAccess.InsertUpdate();
			// True means the statement ran, even when it matched no row.
			return true;
		} catch (SQLException e) {
			log.exception(e, "DataBaseConnection:: %s", pSql);
			return false;
		} finally {
			odbcAccess.Disconnect();
		}
	}
}
