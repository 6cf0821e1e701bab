package com.belbefen.pro;

import com.support.pro.Profile;

/**
 * Starts the back end: for each profile in the database, collects its Google+ posts and, when it
 * has a query, the search results.
 */
public class BackEnd {

	/**
	 * @param args : the path of the startup properties file
	 */
	public static void main(String[] args) {
		// Must run first, since every database connection reads its address, user and password
		// from these properties. A missing argument throws ArrayIndexOutOfBoundsException.
		StartupProperties.createInstance(args[0]);
		for (Profile lvProfile : DataBaseConnection.getInstance().getProfiles()) {
			Utilities.googleGet(lvProfile);
			// A null or empty query means the profile gets no search, only its own posts.
			if (lvProfile.getGoogleQuery() != null && !lvProfile.getGoogleQuery().isEmpty())
				Utilities.googleSearch(lvProfile);
		}
	}
}
