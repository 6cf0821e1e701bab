/*
 * Reads a Java properties file once into a process-wide holder for database connection settings, a
 * server id, a location, and Google API endpoints and client credentials. createInstance builds
 * the shared instance on its first call and ignores the path on later calls; getInstance only
 * returns what createInstance made. Each field is filled from the key with its own name. The two
 * Google URLs fall back to fixed defaults when their keys are absent, while the other absent keys
 * yield null. After loading, the settings are echoed at debug level without passwords or client
 * credentials.
 */
package com.belbefen.pro;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class StartupProperties {



	private String primary_connection;
	private String primary_user;
	private String primary_password;
	
	private String secondary_connection;
	private String secondary_user;
	private String secondary_password;
	private int serverId;
	private String location;
	private String google_api_url;
	private String google_token_url;
	private String google_client_id;
	private String google_client_secret;
	/**
	 * Holds an instance of itself 
	 */
	private static StartupProperties cInstance = null;
	
	/**
	 * Returns the shared instance, or null before createInstance was called
	 * @return the StartupProperties instance
	 */
	public static StartupProperties getInstance(){
		return cInstance;
	}
	/**
	 * Synchronized so that concurrent first calls create a single instance; a later path is
	 * ignored, e.g. createInstance("a") then createInstance("b") both return the instance loaded
	 * from "a".
	 */
	public static synchronized StartupProperties createInstance(String pathName) {
		if (cInstance == null)			
			cInstance = new StartupProperties(pathName);		
		return cInstance;
	}


	/**
	 * Loads the startup properties from the given file.
	 * 
	 * @param pathName path of the properties file
	 */
	public StartupProperties(String pathName)  {

		LoggerI log = Log5jImp.getInstance();
		 
		// Only IOException is caught: a missing or non-numeric serverId makes Integer.parseInt
		// throw NumberFormatException, which escapes the constructor and leaves createInstance
		// without an instance.
		try {
			log.debug("StartupProperties:: Loading file [%s]", pathName);		


			Properties properties = new Properties();
			// An unreadable file is only logged, leaving every field null and serverId 0.
			try (FileInputStream lvStream = new FileInputStream(pathName)) {
				properties.load(lvStream);
			}
			
			
			//Client Data	
			serverId=Integer.parseInt(properties.getProperty("serverId"));
			location=properties.getProperty("location");
			setPrimary_connection(properties.getProperty("primary_connection"));
			setPrimary_user(properties.getProperty("primary_user"));
			setPrimary_password(properties.getProperty("primary_password"));
			setSecondary_connection(properties.getProperty("secondary_connection"));
			setSecondary_user(properties.getProperty("secondary_user"));
			setSecondary_password(properties.getProperty("secondary_password"));
			// The default applies only when the key is missing; an empty value in the file is kept
			// as an empty string.
			google_api_url=properties.getProperty("google_api_url", "https://www.googleapis.com");
			google_token_url=properties.getProperty("google_token_url", "https://accounts.google.com/o/oauth2/token");
			// No default here, so absent client keys stay null.
			google_client_id=properties.getProperty("google_client_id");
			google_client_secret=properties.getProperty("google_client_secret");

			log.debug("StartupProperties:: serverId  [%s]",serverId);
			log.debug("StartupProperties:: location  [%s]",location);
			log.debug("StartupProperties:: primary_connection   [%s]", getPrimary_connection());
			log.debug("StartupProperties:: primary_user \t    [%s]", getPrimary_user());
			log.debug("StartupProperties:: secondary_connection [%s]", getSecondary_connection());
			log.debug("StartupProperties:: secondary_user \t    [%s]", getSecondary_user());
			log.debug("StartupProperties:: google_api_url       [%s]", google_api_url);
			log.debug("StartupProperties:: google_token_url     [%s]", google_token_url);
		}
		catch(IOException e){

			log.exception(e, "EXCEPTION: StartupProperties ");
		}
	}
	public int getServerId() {
		return serverId;
	}
	/**
	 * Setters change only this object in memory; nothing is reloaded or written back to the file.
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public final String getPrimary_connection() {
		return primary_connection;
	}
	public final void setPrimary_connection(String primary_connection) {
		this.primary_connection = primary_connection;
	}
	public final String getPrimary_user() {
		return primary_user;
	}
	public final void setPrimary_user(String primary_user) {
		this.primary_user = primary_user;
	}
	public final String getPrimary_password() {
		return primary_password;
	}
	public final void setPrimary_password(String primary_password) {
		this.primary_password = primary_password;
	}
	public final String getSecondary_connection() {
		return secondary_connection;
	}
	public final void setSecondary_connection(String secondary_connection) {
		this.secondary_connection = secondary_connection;
	}
	public final String getSecondary_user() {
		return secondary_user;
	}
	public final void setSecondary_user(String secondary_user) {
		this.secondary_user = secondary_user;
	}
	public final String getSecondary_password() {
		return secondary_password;
	}
	public final String getGoogle_api_url() {
		return google_api_url;
	}
	public final String getGoogle_token_url() {
		return google_token_url;
	}
	public final String getGoogle_client_id() {
		return google_client_id;
	}
	public final String getGoogle_client_secret() {
		return google_client_secret;
	}
	public final void setSecondary_password(String secondary_password) {
		this.secondary_password = secondary_password;
	}


	
}
