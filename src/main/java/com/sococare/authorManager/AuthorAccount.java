/*
 * Plain holder of one account's type, handle id, handle name, profile URL and image URL, with no
 * checks on any value.
 */
package com.sococare.authorManager;

/**
 * An author's account on one social network.
 */
public class AuthorAccount {

	/**
	 * The type used for Google+ accounts; addAuthor matches stored accounts on tenant, type and
	 * handle id, so the same handle under another type counts as a different account.
	 */
	public static final String ACCOUNT_GOOGLEPLUS = "googleplus";

	private String type;
	private String handleId;
	private String handleName;
	private String profileURL;
	private String imageURL;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getHandleId() {
		return handleId;
	}
	public void setHandleId(String handleId) {
		this.handleId = handleId;
	}
	public String getHandleName() {
		return handleName;
	}
	public void setHandleName(String handleName) {
		this.handleName = handleName;
	}
	public String getProfileURL() {
		return profileURL;
	}
	public void setProfileURL(String profileURL) {
		this.profileURL = profileURL;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
