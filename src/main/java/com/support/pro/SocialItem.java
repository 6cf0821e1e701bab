/*
 * Carries one post or reply with the columns that storing it needs. The constructor fixes the
 * tenant, the profile, the media type and the item's own id, and other values arrive through
 * setters. Fields that have no setter keep their Java defaults, null or 0, since nothing in this
 * class assigns them.
 */
package com.support.pro;

/**
 * A post or reply read from a social network, as the socialitems and socialitemsdata tables
 * store it.
 */
public class SocialItem {

	/**
	 * The item's own row id, not the network's id for the post; the test finds the stored row by
	 * this value, item-1, while socialItemId holds g-1.
	 */
	private String id;
	private String tenantId;
	private String profileId;
	/**
	 * The network's id for the post or reply, such as p2 or c1; the duplicate and parent checks in
	 * the tests match on this value.
	 */
	private String socialItemId;
	private String url;
	private String title;
	private String publicationId;
	private String authorAccount;
	/**
	 * Epoch seconds as a string, such as 1370874393; the profile's mark uses the same unit, so the
	 * test can compare MAX(datePublished) with it directly.
	 */
	private String datePublished;
	/**
	 * Set only by the constructor; there is no setter.
	 */
	private int mediatype;
	private String author;
	private int influenceScore;
	private int relevancy;
	private String workedById;
	private String dispositionId;
	private int wasResponded;
	private long resDate;
	private String type;
	private String source;
	private String authorId;
	private int sentiment;
	/**
	 * Id of the stored author; when the account is already known, the existing author's id is
	 * used, which is why the test sees known on p2.
	 */
	private String personId;
	private String topicId;
	private String language;
	private String pictureURL;
	private String linkURL;
	private String linkCaption;
	private String iconURL;
	private int likeCount;
	private String description;
	private String place;
	private String videoURL;
	/**
	 * Null for a post; for a reply it is the socialItemId of its post, so c1 is stored with
	 * parentId p2.
	 */
	private String parentId;
	private int retweet;
	private int favorite;
	private String contentId;
	/**
	 * Stored in the fulldata column of socialitemsdata, not in socialitems, as the tests read it
	 * back.
	 */
	private String text;
	private String telligentContainerId;

	/**
	 * @param tenantId : the profile's tenant
	 * @param profileId : the profile that received the item
	 * @param mediatype : the kind of media of the item
	 * @param id : the item's own id
	 */
	public SocialItem(String tenantId, String profileId, int mediatype, String id) {
		// Only these four fields are set here; every other field starts null or 0 until a setter
		// runs.
		this.tenantId = tenantId;
		this.profileId = profileId;
		this.mediatype = mediatype;
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTenantId() {
		return tenantId;
	}
	public String getProfileId() {
		return profileId;
	}
	public String getSocialItemId() {
		return socialItemId;
	}
	public void setSocialItemId(String socialItemId) {
		this.socialItemId = socialItemId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPublicationId() {
		return publicationId;
	}
	public String getAuthorAccount() {
		return authorAccount;
	}
	public String getDatePublished() {
		return datePublished;
	}
	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}
	public int getMediatype() {
		return mediatype;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getInfluenceScore() {
		return influenceScore;
	}
	public int getRelevancy() {
		return relevancy;
	}
	public String getWorkedById() {
		return workedById;
	}
	public String getDispositionId() {
		return dispositionId;
	}
	public int getWasResponded() {
		return wasResponded;
	}
	public long getResDate() {
		return resDate;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getAuthorId() {
		return authorId;
	}
	public int getSentiment() {
		return sentiment;
	}
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getLanguage() {
		return language;
	}
	public String getPictureURL() {
		return pictureURL;
	}
	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}
	public String getLinkURL() {
		return linkURL;
	}
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	public String getLinkCaption() {
		return linkCaption;
	}
	public void setLinkCaption(String linkCaption) {
		this.linkCaption = linkCaption;
	}
	public String getIconURL() {
		return iconURL;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public String getDescription() {
		return description;
	}
	public String getPlace() {
		return place;
	}
	public String getVideoURL() {
		return videoURL;
	}
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public int getRetweet() {
		return retweet;
	}
	public int getFavorite() {
		return favorite;
	}
	public String getContentId() {
		return contentId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTelligentContainerId() {
		return telligentContainerId;
	}
}
