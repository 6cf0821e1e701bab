/*
 * Fetches one page of replies from the configured url using the profile's bearer token, turns each
 * entry of the response's "items" array into a SocialItem with an Author and account, and stores
 * the newer ones. A caller sets profile, url and parentId on the shared instance before start();
 * run then calls getRepliesForItem and, when the result is non-null, parseItems. getRepliesForItem
 * refreshes the token through DataBaseConnection once on a 401. parseItems compares each reply's
 * published time with the profile's latest-received marker and moves that marker after each save.
 * Dates travel as epoch-second strings made by getFormattedDate.
 */
package com.belbefen.pro;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sococare.authorManager.Author;
import com.sococare.authorManager.AuthorAccount;
import com.support.pro.Profile;
import com.support.pro.SocialItem;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RepliesThread  extends Thread {

	/**
	 * Logger used by getRepliesForItem and addItem; run and parseItems fetch their own logger from
	 * the same factory.
	 */
	LoggerI log= Log5jImp.getInstance(); 
	private static RepliesThread instance=null;
	/**
	 * Starts as an empty Profile; a run reads its access token, tenant id, id and latest-received
	 * marker.
	 */
	Profile profile=new Profile();
	/**
	 * Copied unchanged onto every parsed reply as its parent id; empty until setParentId is
	 * called.
	 */
	String parentId="";
	/**
	 * Full request URL, used for both the first GET and the retry after a token refresh.
	 */
	String url="";
	/**
	 * Filled only by addItem; run and parseItems never read or write it.
	 */
	List<SocialItem> itemRepliesList=new LinkedList<SocialItem>();
	
	/**
	 * Lazily creates one shared instance under the class lock; later calls return the same object,
	 * whose fields keep their values between uses.
	 */
	public synchronized static RepliesThread getInstance() {
		if(instance==null)
			instance=new RepliesThread();
		return instance;
	}
	
	
	RepliesThread()
	{
	}
	public final List<SocialItem> getItemRepliesList() {
		return itemRepliesList;
	}
	
	
	/**
	 * Keeps the given list reference itself, so later addItem calls append to the caller's list.
	 */
	public final void setItemRepliesList(List<SocialItem> itemRepliesList) {
		this.itemRepliesList = itemRepliesList;
	}
	public final Profile getProfile() {
		return profile;
	}
	
	public final void setProfile(Profile profile) {
		this.profile = profile;
	}
	
	public final String getParentId() {
		return parentId;
	}
	
	public final void setParentId(String pParentId) {
		// Ids longer than 35 chars are cut to their first 35. A null id throws here.
		if(pParentId.length()>35)
		this.parentId = pParentId.substring(0, 35);
		else
			this.parentId = pParentId;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * A null fetch result, from a request failure, an empty body or a failed token refresh, ends
	 * the thread without parsing.
	 */
	public void run()
	{
		LoggerI log= Log5jImp.getInstance();
		log.debug("");
		log.debug(" *-*-*-* Replies Thread Started *-*-*-* ");
		log.debug("");
		JSONObject lvResult=getRepliesForItem();
		if(lvResult!=null)
		{
			parseItems(lvResult);
		}
		
	}
	
	
/**
 * Each reply passes through three guarded stages: basic fields, content and author. A failure in
 * any stage is logged and the loop moves on to the next reply, so one malformed reply does not
 * stop the others. A failure outside those stages, such as a missing "items" array, reaches the
 * outer catch and ends the whole parse.
 */
public void parseItems(JSONObject pResult) {
		
		LoggerI log=Log5jImp.getInstance();
		log.debug("");
		log.debug("");
		log.debug(" *-*-*-* Parsing reply    -- "+pResult.toString());
		log.debug("");
		try{
		
		JSONArray jArray=null;
	
			  jArray=pResult.getJSONArray("items");
	          
			for(int iterator=0;iterator<jArray.length();iterator++)
			{
				
				String lvPreviousAuthorId="";
				
				if(jArray.get(iterator)!=null)
				{
					JSONObject lvObj=jArray.getJSONObject(iterator);
					// The local id is a fresh random UUID, independent of the remote "id", so
					// parsing the same reply twice yields two different local ids.
					String itemId=UUID.randomUUID().toString();
					SocialItem lvSocialItem=new SocialItem(profile.getTenantId(), profile.getId(),1,itemId);
					
					//CREATE THE ITEM ************************************************************
					//****************************************************************************
					lvSocialItem.setId(itemId);
					
					try
					{
					  lvSocialItem.setSocialItemId(lvObj.getString("id"));
					  lvSocialItem.setParentId(parentId);
					  lvSocialItem.setType(lvObj.getString("kind"));
					  lvSocialItem.setTitle("Post Comment");
					  lvSocialItem.setSource(AuthorAccount.ACCOUNT_GOOGLEPLUS);
					  // Only the first inReplyTo entry supplies the item URL; an empty or missing
					  // array throws here and the reply is skipped.
					  JSONArray lvReplyTo=lvObj.getJSONArray("inReplyTo");
					  lvSocialItem.setUrl(lvReplyTo.getJSONObject(0).getString("url"));
					  // Stores the epoch-second string from getFormattedDate, e.g.
					  // "2013-06-10T14:26:33.422Z" becomes "1370874393".
					  lvSocialItem.setDatePublished(getFormattedDate(lvObj.getString("published")));
					}
					catch(Exception e)
					{
						log.exception(e, "Error getting basic info");
						continue;
					}
					
					try
					{ 
						JSONObject content=lvObj.getJSONObject("object");
						  lvSocialItem.setText(content.getString("content"));
						
						  // Attachments are optional: a missing array or missing field stops
						  // filling the link fields at that point, and the reply is still kept.
						  try
						  {
							JSONArray attachments=content.getJSONArray("attachments");
							
							JSONObject lvAttachmentObj=attachments.getJSONObject(0);
							  
							lvSocialItem.setLinkCaption(lvAttachmentObj.getString("displayName"));
							lvSocialItem.setLinkURL(lvAttachmentObj.getString("url"));
						  }
						  catch(Exception e)
						  {
							// Intentionally  blank    
						  }
						}
						
						catch(Exception e)
						{
							log.exception(e, "Error getting item content");
							continue;
						}
						
						  
						  //GET AUTHOR**************************************************************
						  //************************************************************************
					try
					{
						JSONObject author =lvObj.getJSONObject("actor");
						  
						  
						  
						  Author lvAuthor=new Author();
						  // The item first points at this freshly generated author id; addAuthor
						  // below may replace it.
						  String lvPersonId=UUID.randomUUID().toString();
						  lvAuthor.setId(lvPersonId);
						  lvSocialItem.setPersonId(lvPersonId);
						  
						 
						 // The profile's tenant id must parse as a long, otherwise the author
						 // stage throws and the reply is skipped.
						 lvAuthor.setTenantId(Long.parseLong(profile.getTenantId()));
						 lvAuthor.setItemId(lvSocialItem.getId()); 
						 lvAuthor.setName(author.getString("displayName"));
						 
						 lvSocialItem.setAuthor(author.getString("displayName"));
						 
						 
						 
						 //HERE COME THE ACCOUNTS
						 //******************************************************************
						 AuthorAccount lvSmAccount=new AuthorAccount();
						 lvSmAccount.setProfileURL("https://plus.google.com/"+author.getString("id"));
						 lvSmAccount.setHandleId(author.getString("id"));
						 lvSmAccount.setHandleName(author.getString("displayName"));
						 lvSmAccount.setType(AuthorAccount.ACCOUNT_GOOGLEPLUS);
						 
						 log.debug(" ::: lvSmAccount "+lvSmAccount.getProfileURL());
						 
						 // A missing actor image throws here, which skips the whole reply even
						 // though the author fields are already filled.
						 JSONObject authorImage=author.getJSONObject("image");
						 
						 
						 lvSmAccount.setImageURL(authorImage.getString("url"));
						 
						 lvAuthor.addAccount(lvSmAccount);
						 
						 // save the author
						 //***************************************************************************
						  lvPreviousAuthorId=DataBaseConnection.getInstance().addAuthor(profile.getTenantId(),lvAuthor);
						 // When addAuthor returns a non-null id, that id replaces the generated
						 // one as the item's person id.
						 if(lvPreviousAuthorId!=null)
						 {
							 lvSocialItem.setPersonId(lvPreviousAuthorId);
						 }
					}
					catch(Exception e)
					{
						log.exception(e, "Error creating the author");
						continue;
					}
						
					  // Only replies published after the profile's latest received item are saved;
					  // once one is stored, the stored marker moves forward to its date when it is later.
					  if(Long.parseLong(profile.getGoogleLatestReceivedItem())<Long.parseLong(getFormattedDate(lvObj.getString("published"))))
						{
						 
						  if(Utilities.saveItemInDataBase(lvSocialItem))
						  DataBaseConnection.getInstance().saveLatestReceivedItem(profile.getId(), lvSocialItem.getDatePublished());
							
						  }
					  else
					  {
						  log.debug(" *-*-*-* old item: %s", getFormattedDate(lvObj.getString("published")));
					  } 
					
			}
		}
		
		
		}
		catch(Exception e)
		{
			// When the body carries an "error" array, only "ERROR FOUND" is logged and the
			// original exception is dropped; otherwise that exception is logged.
			try
			{
			//check if there is an errorMessage in the response
			JSONArray lvError =pResult.getJSONArray("error");
			if(lvError!=null)
			{
				log.debug("ERROR FOUND");
				return;
				
			}
			}
			catch(Exception ex)
			{
				//Intentionally blank
			}
			log.exception(e, "Exception parsing the response");
			return;
		}
	}
	
	
	/**
	 * Returns the parsed JSON body. It returns null when the body is empty, when the request or
	 * parsing throws, or when a 401 token refresh fails. An error object other than 401 is
	 * returned as is and ends up in parseItems's outer catch.
	 */
	private JSONObject getRepliesForItem()
	{
		
		// Built once from the stored token; replaced only on the retry path.
		String header="Bearer "+profile.getGoogleAccessToken();
		
		try {
		JSONObject lvResult=null;
		
		 DefaultHttpClient client = new DefaultHttpClient();
		 HttpUriRequest httpRequest =new HttpGet(url);
		 httpRequest.addHeader("Authorization",header);
		 
		 HttpResponse response=client.execute(httpRequest);
		 InputStream is=response.getEntity().getContent();
		 
		 String rep=Utilities.convertStreamToString(is);
	        // A null or empty body leaves lvResult null, which the inner try then treats as "no
	        // error object".
	        if (rep!=null && !rep.isEmpty()){
	        	lvResult = new JSONObject(rep);
	        }
		
		 // check for an access token error				
			
			 try
			 {
				 // A 401 error triggers one token refresh and one retry; a failed refresh or retry
				 // returns null. When lvResult is null or has no error object, the exception is
				 // swallowed and lvResult is returned as is.
				 JSONObject lvres=lvResult.getJSONObject("error");
				
				 if(lvres.getInt("code")==401)
					{
					 //access token error...
					 //get new access token
					 String newToken=DataBaseConnection.getInstance().refreshProfileAccessToken(profile);
					 if(newToken!=null)
					 {
						 header="Bearer "+newToken;
						 
						 //CALL AGAIN!!****************************************
						 client.getConnectionManager().shutdown();
						 // The first client is shut down before a new client and request are built
						 // with the refreshed header; the finally block then shuts down this
						 // second client.
						 client = new DefaultHttpClient();
						 httpRequest =new HttpGet(url);
						 httpRequest.addHeader("Authorization",header);
						 
						 // Reset so that an empty retry body yields null rather than the earlier
						 // 401 object.
						 lvResult=null;
						 response=client.execute(httpRequest);
						 is=response.getEntity().getContent();
						 
						 rep=Utilities.convertStreamToString(is);
					        if (rep!=null && !rep.isEmpty()){
					        	lvResult = new JSONObject(rep);
					        }
						 
						 
					 }
					 else
					 {
						 //The access token could not be refreshed
						 return null;
					 }
					}
			 }
			 catch(Exception e)
			 {
				 //No error object in the response
			 }
			 finally
			 {
				 // Runs on every exit from the inner try, including the early return of null after
				 // a failed refresh.
				 client.getConnectionManager().shutdown();
			 }
		 
			 return(lvResult); 	
		 
		}
		catch(Exception e)
		{
			log.exception(e, "Exception calling Google");
			return null;
		}
		
	}
	
	/**
	 * Converts an ISO UTC timestamp with milliseconds into whole epoch seconds as a string; the
	 * integer division drops the milliseconds. Unparseable text or a null input falls into the
	 * catch and returns the current epoch second instead.
	 */
	private String getFormattedDate(String lvItemDate)
	{
		// Captured before parsing, so the fallback value is the moment of the call.
		long lvNow=System.currentTimeMillis()/1000;
		try
		{
			// "-1" or anything shorter than 4 chars gives "-1", so parseItems skips that reply as old.
			if( lvItemDate.equalsIgnoreCase("-1") 			||  lvItemDate.length()<4)
	        	return "-1";
			
			//2013-06-10T14:26:33.422Z
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			// Without UTC, the literal 'Z' suffix would be read in the JVM's default zone and
			// shift the result.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			

				Date d = df.parse(lvItemDate);
				long date= d.getTime() / 1000;
				
				return String.valueOf(date);
			

		}
		catch(Exception e)
		{
			return String.valueOf(lvNow);
		}
		
		
	}
	
	
	/**
	 * Ignores null; otherwise appends to the current list, logging the exception instead of
	 * throwing if the add fails.
	 */
	public void addItem(SocialItem pItem)
	{
		if (pItem==null)
			return;
		else
		{
			try
			{
				itemRepliesList.add(pItem);
			}
			catch(Exception e)
			{
				log.exception(e, "Exception adding the item");
			}
		}
	}
	
}
