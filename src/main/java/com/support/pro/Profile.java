/*
 * Holds one row of the profiles table as strings. getProfiles fills it field by field, and the
 * collectors receive it, read its tokens, query and mark, and may replace the access token after a
 * refresh.
 */
package com.support.pro;

/**
 * A profile whose Google+ posts and search results are collected: a row of the profiles table.
 */
public class Profile {

	/**
	 * The row key; the mark and the access token are updated by this id.
	 */
	private String id;
	private String tenantId;
	private String name;
	private String googleId;
	/**
	 * Replaced in place by refreshProfileAccessToken, so every holder of this object sees the new
	 * token.
	 */
	private String googleAccessToken;
	private String googleRefreshToken;
	/**
	 * The start class runs a search only when this is neither null nor empty.
	 */
	private String googleQuery;
	/** The time of the latest item received, in epoch seconds */
	private String googleLatestReceivedItem;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGoogleId() {
		return googleId;
	}
	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}
	public String getGoogleAccessToken() {
		return googleAccessToken;
	}
	public void setGoogleAccessToken(String googleAccessToken) {
		this.googleAccessToken = googleAccessToken;
	}
	public String getGoogleRefreshToken() {
		return googleRefreshToken;
	}
	public void setGoogleRefreshToken(String googleRefreshToken) {
		this.googleRefreshToken = googleRefreshToken;
	}
	public String getGoogleQuery() {
		return googleQuery;
	}
	public void setGoogleQuery(String googleQuery) {
		this.googleQuery = googleQuery;
	}
	public String getGoogleLatestReceivedItem() {
		return googleLatestReceivedItem;
	}
	public void setGoogleLatestReceivedItem(String googleLatestReceivedItem) {
		this.googleLatestReceivedItem = googleLatestReceivedItem;
	}
}
