package com.belbefen.pro;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sococare.authorManager.Author;
import com.sococare.authorManager.AuthorAccount;
import com.support.pro.Profile;
import com.support.pro.SocialItem;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utilities {

	
	private static boolean dailyUpdate = false;
	
	
	/**
	 * Get the current IP Address
	 * @return InetAddress[] array
	 */
	public static InetAddress[] getIpAddress(){
		
		String hostName;
		try {
			hostName = java.net.InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e1) {
			// Returns null when the local host name or its addresses cannot be resolved.
			return null;
		}
		
		
		InetAddress[] addrs;
		try {
			addrs = InetAddress.getAllByName(hostName);
		} catch (UnknownHostException e) {
			return null;
		}
		
		return addrs;
	}
	
	
	/**
	 *  dumpear stream a string
	 * @param is : The InputSteam to convert into a String
	 * @return The String from the Stream
	 */
	public static String convertStreamToString(java.io.InputStream is) { 
		// The stream is read as UTF-8, the encoding of the JSON that Google answers with.
		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is, StandardCharsets.UTF_8)); 
		StringBuilder sb = new StringBuilder(); 
		String line = null; 
		try { 
			while ((line = reader.readLine()) != null) { 
				// Each line ends with "\n" whatever the source line ending was, so the result
				// always ends in a newline unless the stream is empty.
				sb.append(line + "\n"); 
			}
		} catch (java.io.IOException e) { 
			// A read error returns the text read so far instead of throwing.
			e.printStackTrace();
		} finally { 
			try { 
				is.close();
			} catch (java.io.IOException e) { 
				e.printStackTrace();
			} 
		}
		return sb.toString();
	} 

	/**
	 * Hacer un httpGet a la URL  la cual puede enviar el Access Token si lo necesita
	 * @param url : The URL to get
	 * @param accessToken : The Acces Token if needed by the API
	 * @return The response body, or null on error
	 */
    public String httpGet(final String url, final String accessToken)
    {
   	 final DefaultHttpClient client = new DefaultHttpClient();
   	 final HttpUriRequest httpRequest = new HttpGet(url);
   	 if ((accessToken != null) && (accessToken.isEmpty() == false))
   	 {
   		 // The token is sent as the whole header value, so the caller must include any scheme such
   		 // as "Bearer ".
   		 httpRequest.addHeader("Authorization", accessToken);
   	 }
   	 InputStream is;
   	 String rep;
     // enviar el Query		
   	 try
   	 {
   		 HttpResponse response = client.execute(httpRequest);
   		 // Any failure, including a missing entity, returns null.
   		 if (response == null)
   			return null;
  		 is = response.getEntity().getContent();			
  		 rep = convertStreamToString (is);
   	 } catch (Exception e) 
   	 {
   		 return null;

   	 } finally
   	 {
   		 client.getConnectionManager().shutdown();
   	 }

   	 return rep;
    }   
	
    /**
     * Get the Google Posts from the USER/ME
     * @param pProfile : The Profile to get the posts.
     */
    public static void googleGet(Profile pProfile)
    {
   	 final LoggerI log = Log5jImp.getInstance();
   	 log.info("   googleGet() for profile %s", pProfile.getName());   	 
   	 // usar "me" si no hay Google id
   	 try
   	 {
   		 // The read is wrapped in a try so that a failing getter also falls back to "me", the id
   		 // that refers to the token's own user.
   		 if (pProfile.getGoogleId() == null || pProfile.getGoogleId().isEmpty())
   			pProfile.setGoogleId("me");  
   	 } catch (Exception e)
   	 {
   		pProfile.setGoogleId("me");  
   	 }
   	 final String url = StartupProperties.getInstance().getGoogle_api_url() + "/plus/v1/people/" + pProfile.getGoogleId() + "/activities/public?maxResults=100";
   	 String header = "Bearer " + pProfile.getGoogleAccessToken();
   	 
   	 try	
   	 {
   		 JSONObject lvResult = null;
   		 DefaultHttpClient client = new DefaultHttpClient();
   		 HttpUriRequest httpRequest = new HttpGet(url);
   		 httpRequest.addHeader("Authorization", header);
   		 InputStream is;
   		 String rep;
   		 HttpResponse response;

   		 response = client.execute(httpRequest);
   		 is = response.getEntity().getContent();			
  		 rep = convertStreamToString (is);
  		 if (rep == null || rep.isEmpty() == true)
  			lvResult =null;
  		 else
  		 {
  			lvResult = new JSONObject(rep);
	  		 	
  		 }
	 			// check error
	 			try
	 			{
	 				// A body with no "error" object throws here and is treated as success. Only
	 				// code 401 triggers one token refresh and one retry; other error codes fall
	 				// through and are parsed as if they were items.
	 				JSONObject lvres = lvResult.getJSONObject("error");
	 				if(lvres.getInt("code") == 401)
	 				{
	 					log.info("**** Invalid Credentials, callig refreshToken()");
	 						// If the refresh returns null the method returns without parsing
	 						// anything, and the finally block still shuts the client down.
	 						String newToken = DataBaseConnection.getInstance().refreshProfileAccessToken(pProfile);
		 					if (newToken != null)
		 					{
		 						header = "Bearer " + newToken;
			 					log.info (" new token obtained");
			 					client.getConnectionManager().shutdown();
			 					client = new DefaultHttpClient();
			 		   		httpRequest = new HttpGet(url);
			 		   		httpRequest.addHeader("Authorization", header);
			 		   		response = client.execute(httpRequest);
				   		 is = response.getEntity().getContent();			
				  		 rep = convertStreamToString (is);
				  		 if (rep == null || rep.isEmpty() == true)
				  			lvResult =null;
				  		 else
				  		 {
				  			lvResult = new JSONObject(rep);
				  		 }
		 					} else
		 					{
		 						return;
		 					}
	 				}

	 			} catch (Exception e)
	 			{
	 				// not error
	 			} finally
	 			{
	 				// The first client is shut down before the retry; this shuts down the last one.
	 				client.getConnectionManager().shutdown();
	 			}
   		 
   		 // A null result, from an empty body, is ignored by parseItems.
   		 parseItems(lvResult, pProfile);
   	 } catch (Exception e)
   	 {
   		 log.exception(e, "Exception calling Google");
   	 }
   	 
    }

    /**
     * Realizar una búsqueda en Google+
     * @param pProfile : The Profile to get the posts from
     */
    public static void googleSearch(Profile pProfile)
    {
    	final LoggerI log = Log5jImp.getInstance();
    	
    	log.info("   googleSearch() for profile %s", pProfile.getName());   	 
    	// usar "me" si no hay Google id
    	try
    	{
    		if (pProfile.getGoogleId() == null || pProfile.getGoogleId().isEmpty())
    			pProfile.setGoogleId("me");  
    	} catch (Exception e)
    	{
    		pProfile.setGoogleId("me");  
    	}
    	final String url = StartupProperties.getInstance().getGoogle_api_url() + "/plus/v1/activities?query=" + URLEncoder.encode(pProfile.getGoogleQuery(), StandardCharsets.UTF_8) + "&maxResults=20&orderBy=recent";
    	String header = "Bearer " + pProfile.getGoogleAccessToken();

    	try	
    	{
    		JSONObject lvResult = null;
    		DefaultHttpClient client = new DefaultHttpClient();
    		HttpUriRequest httpRequest = new HttpGet(url);
    		httpRequest.addHeader("Authorization", header);
    		InputStream is;
    		String rep;
    		HttpResponse response;

    		response = client.execute(httpRequest);
    		is = response.getEntity().getContent();			
    		rep = convertStreamToString (is);
    		if (rep == null || rep.isEmpty() == true)
    			lvResult =null;
    		else
    		{
    			lvResult = new JSONObject(rep);

    		}
    		// check error
    		try
    		{
    			// Same handling as in googleGet: a missing "error" counts as success, and 401 gets
    			// one refresh and one retry.
    			JSONObject lvres = lvResult.getJSONObject("error");
    			if(lvres.getInt("code") == 401)
    			{
    				log.info("**** Invalid Credentials, callig refreshToken()");

    				String newToken = DataBaseConnection.getInstance().refreshProfileAccessToken(pProfile);
    				if (newToken != null)
    				{
    					header = "Bearer " + newToken;
    					log.info (" new token obtained");
    					client.getConnectionManager().shutdown();
    					client = new DefaultHttpClient();
    					httpRequest = new HttpGet(url);
    					httpRequest.addHeader("Authorization", header);
    					response = client.execute(httpRequest);
    					is = response.getEntity().getContent();			
    					rep = convertStreamToString (is);
    					if (rep == null || rep.isEmpty() == true)
    						lvResult =null;
    					else
    					{
    						lvResult = new JSONObject(rep);
    					}

    				} else
    				{
    					return;
    				}
    			}

    		} catch (Exception e)
    		{
    			// not error
    		} finally
    		{
    			client.getConnectionManager().shutdown();
    		}   
    		log.debug("   Parsing item from query");
    		parseItems(lvResult, pProfile);
    	} catch (Exception e)
    	{
    		log.exception(e, "Exception calling Google");
    	}
    }
    
    
    /**
     * @param pResult : The JSON Objet to be parsed
     * @param pProfile : The profile to which the result belong to.
     */
    private static void parseItems(JSONObject pResult, Profile pProfile)
    {
   	 final LoggerI log = Log5jImp.getInstance();

   	 if ((pProfile == null) || (pResult == null))
   		 return;

   	 log.info("");
   	 log.info("");
   	 log.info("     ** Parsing items    -- " + pResult.toString());
   	 log.info("");

   	 JSONObject lvObj;
   	 JSONArray jArray = null; 

   	 try
   	 {
   		String nextPageToken = ""; 
   		 jArray = pResult.getJSONArray("items");         
   		 // guardar el next page token cuando lo encuentre
   		 try
   		 {
   			 // nextPageToken is read but not used for another page, so at most one page is
   			 // processed per call.
   			 nextPageToken = pResult.getString("nextPageToken");
   		 
   		 } catch (Exception npe)
   		 {
   			 log.debug(" NextPageToken not found");
   		 }
   		 
   		 // Each item is handled in its own try blocks, so a bad field drops just that item and the
   		 // loop continues.
   		 for (int iterator = 0; iterator < jArray.length(); iterator++) 
   		 {
   			 String lvPreviousAuthorId = "";
   			
   			 long itemDatePublished = -1;
   			 if (jArray.get(iterator) != null)
   			 {
   				 lvObj = jArray.getJSONObject(iterator);	 		
   				 // A random id is used both as the row key and the SocialItem id, so re-reading
   				 // the same Google post yields a new row each time; only the date mark stops
   				 // repeats.
   				 String itemId = UUID.randomUUID().toString();
   				 final SocialItem lvSocialItem = new SocialItem(pProfile.getTenantId(), pProfile.getId(), 1, itemId);
   				 lvSocialItem.setId(itemId);
   				 // parsear el item
   				 try
   				 {
   					 String title = lvObj.getString("title");
   					 // Titles are cut to the first 80 characters.
   					 if (title.length() > 80)
   						 title = title.substring(0, 80);
   					 // verificar si el item es nuevo
   					 itemDatePublished = getFormattedDateGplus(lvObj.getString("published"));
   					 if (itemDatePublished < 0)
   					 {
   						log.error(" ERROR PARSING THE DATE. IGNORING ITEM date %s", lvObj.getString("published"));
   					 }
   					 // The profile stores the newest published time already saved, in epoch
   					 // seconds; any item strictly older is skipped before any author or reply work
   					 // is done. An equal time passes this check but is not saved further down.
   					 if (Long.parseLong(pProfile.getGoogleLatestReceivedItem()) > itemDatePublished)
   					 {
   						 continue;
   					 }
   					 lvSocialItem.setSocialItemId(lvObj.getString("id"));
   					 lvSocialItem.setTitle(title);
   					 lvSocialItem.setType(lvObj.getString("kind"));
   					 lvSocialItem.setUrl(lvObj.getString("url"));
   					 lvSocialItem.setDatePublished(String.valueOf(itemDatePublished));
   					 lvSocialItem.setTopicId("-1");
   					 lvSocialItem.setSource(AuthorAccount.ACCOUNT_GOOGLEPLUS);
   				 } catch (Exception e)
   				 {
   					 log.exception(e, "Error getting basic info");
   					 continue;
   				 }
   				 // Obtener otro tipo de datos
   				 try
   				 {
   					 JSONObject content = lvObj.getJSONObject("object");
   					 lvSocialItem.setText(content.getString("content"));	
   					 try
   					 {
   						 JSONArray attachments = content.getJSONArray("attachments");
   						 // Only the first attachment is read; a missing or empty attachments array
   						 // is treated as no attachment.
   						 JSONObject lvAttachmentObj = attachments.getJSONObject(0);
   						 
   						String linkCaption = lvAttachmentObj.getString("displayName");
   						// Captions longer than 1023 characters are cut to 1000; those of 1023 or
   						// fewer are kept whole.
   						if ((linkCaption != null) && (linkCaption.length() > 1023))
   							linkCaption = linkCaption.substring(0, 1000);
   							 
   						lvSocialItem.setLinkCaption(linkCaption);
   						lvSocialItem.setLinkURL(lvAttachmentObj.getString("url"));
   						
   						// The same attachment url is also stored as the video or photo url when
   						// its objectType matches, case-insensitively.
   						if (lvAttachmentObj.getString("objectType").equalsIgnoreCase("video"))   						
   							lvSocialItem.setVideoURL(lvAttachmentObj.getString("url"));
   						
   						if (lvAttachmentObj.getString("objectType").equalsIgnoreCase("photo"))   					
   							lvSocialItem.setPictureURL(lvAttachmentObj.getString("url"));

   					 } catch (Exception e)
   					 {
   						 // sin attachments
   					 }   					 
   					 try
   					 {
   						 JSONObject replies = content.getJSONObject("replies");
   						 // solo buscar los replies si hay alguno
   						 
   						 log.debug("  Total replies: " + replies.getInt("totalItems"));   	
   						 if ((replies.getInt("totalItems")) > 0)
   						 {
   						 	// Replies are fetched on a separate thread per item with more than
   						 	// zero replies, using the item's own Google id as the parent; the
   						 	// parse loop does not wait for it.
   						 	RepliesThread lvReplies = new RepliesThread();
   						 	lvReplies.setUrl(replies.getString("selfLink"));
	     					lvReplies.setProfile(pProfile);
	     					lvReplies.setParentId(lvSocialItem.getSocialItemId());
	     					lvReplies.start();
   						 }
   						 
   					 } catch (Exception e)
   					 {
   						 // sin replies
   					 } 
   					 
   				 } catch (Exception e)
   				 {
   					 log.exception(e, "Error getting item content");
   					 continue;
   				 }

   				 // Crear el Author			
   				 try
   				 {
   					 JSONObject author = lvObj.getJSONObject("actor");
   					 final Author lvAuthor = new Author();
   					 String lvPersonId = UUID.randomUUID().toString();
   					 lvAuthor.setId(lvPersonId);
   					 lvSocialItem.setPersonId(lvPersonId);
   					 lvAuthor.setTenantId(Long.parseLong(pProfile.getTenantId()));
   					 lvAuthor.setItemId(lvSocialItem.getId());
   					 lvAuthor.setName(author.getString("displayName"));
   					 lvSocialItem.setAuthor(author.getString("displayName"));
   					 final AuthorAccount lvSmAccount = new AuthorAccount();
   					 lvSmAccount.setProfileURL("https://plus.google.com/" + author.getString("id"));
   					 lvSmAccount.setHandleId(author.getString("id"));
   					 lvSmAccount.setHandleName(author.getString("id"));
   					 lvSmAccount.setType(AuthorAccount.ACCOUNT_GOOGLEPLUS);
   					 log.debug(" ::: lvSmAccount " + lvSmAccount.getProfileURL());
   					 
   					 /* ********* Imagen del usuario *********   				 */
   					 JSONObject authorImage = author.getJSONObject("image");
   					 lvSmAccount.setImageURL(authorImage.getString("url"));

   					 lvAuthor.addAccount(lvSmAccount);
   					 // agregar el author
   					 lvPreviousAuthorId = DataBaseConnection.getInstance().addAuthor(pProfile.getTenantId(), lvAuthor);

   					 if (lvPreviousAuthorId != null)
   					 {
   						 log.info (" previous author id found: %s", lvPreviousAuthorId);
   						 lvSocialItem.setPersonId(lvPreviousAuthorId);
   					 }

   				 } catch (Exception e)
   				 {
   					 log.exception(e, "Error creating the author");
   					 continue;
   				 }

   				 // Only items strictly newer than the stored mark are saved, so an item whose time
   				 // equals the mark is seen once and never stored again. Once this item is stored, the
   				 // stored mark moves forward to its time when it is later.
   				 if (Long.parseLong(pProfile.getGoogleLatestReceivedItem()) < itemDatePublished)
   				 {
   					log.info("");
   					log.info("  Saving item with author id " + lvSocialItem.getPersonId());
   					log.info("");
   					// The mark is written after each save that succeeds, rather than once per page,
   					// so items that follow in the same page are compared against the old in-memory
   					// value from the profile, not this new one.
   					if (saveItemInDataBase(lvSocialItem))
   						DataBaseConnection.getInstance().saveLatestReceivedItem(pProfile.getId(), lvSocialItem.getDatePublished());
   				 } else
   				 {
   					 log.info (" *-*-*-* old item: %s", String.valueOf(itemDatePublished));
   				 }

   			 }
   		 }	
   	 } catch (Exception e)
   	 {
   		 log.exception(e, "Exception parsing the response");
   	 }
   	 
    }

    /**
     * Guardar el tópico en la base de datos
     * @param fileName : The TXT file to be dumped in the DB
     * @return True if the file could be saved, false otherwise
     */
    public boolean dump_File_InDB_topics ( String fileName)
    {    	
   	 final LoggerI log = Log5jImp.getInstance();
   	 log.debug("INSERTING TOPICS");

   	 try
   	 {
   		 Class.forName("com.mysql.jdbc.Driver");
   	 }
   	 catch (ClassNotFoundException e) {
   		 return false;
   	 }
   	 long tenantId = -1;

   	 // Tenant -1 asks the manager for its write connection without naming a tenant.
   	 final ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);
   	 if (odbcAccess == null) return false;
   	 int res = 0;
   	 try
   	 {
   		 // escapar el nombre del archivo para el literal SQL
   		 String lvFileName = '\'' + (fileName == null ? null : fileName.replace("\\", "\\\\").replace("'", "''")) + '\'';    		 
   		 String lvStatement = "LOAD DATA LOCAL INFILE " + lvFileName + " INTO TABLE topics FIELDS TERMINATED BY '****HFN**HFN' LINES TERMINATED BY '**HFN******HFN'";
   		 odbcAccess.CreatePrepareStatement(lvStatement);

   		 res = odbcAccess.InsertUpdate();
   	 }
   	 catch (Exception e){
   		 log.exception(e, "Error SQL for text file");
   	 }
   	 finally
   	 {
   		 odbcAccess.Disconnect();
   	 }
   	 return (res > 0);

    }
    
    
    
    /**
     * Guardar el SocialItem en la DB
     * @param sItem : The SocialItem to save in the DB
     * @return True if the item was saved, false otherwise
     */
    public static boolean saveItemInDataBase(SocialItem sItem)
    {
   	 final LoggerI log = Log5jImp.getInstance();
   	 log.info( "INSERTING ITEM - personid " + sItem.getPersonId() );

   	 try
   	 {
   		 Class.forName("com.mysql.jdbc.Driver");
   	 } catch (ClassNotFoundException e) 
   	 {
   		 return false;
   	 }
   	 long tenantId = -1;

   	 final ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);
   	 if (odbcAccess == null) return false;
   	 int res = 0;
   	 try
   	 {
   		 // The start time is stored in epoch seconds narrowed to an int.
   		 int lvNowI = (int) (System.currentTimeMillis() / 1000);

   		 String insert = "INSERT INTO socialitems (id, tenantId, profileId, socialItemId, url, title, publicationId, authorAccount, datePublished, mediatype, author, " +
  				 "influenceScore, relevancy, startTime, workedById, dispositionId, wasResponded, resDate, gotAuthor, NLUTask, NLUTime, rulesTask, " +
  				 "rulesTime, NBATask, NBATime, assignedTime, source, authorId, sentiment, dispositionTime, personId, topicThreadId, lang, pictureURL, linkURL, linkCaption, iconURL, " +
  				 "likeCount, description, place, videoURL, parentId, retweet, favorite, contentid) VALUES " +
  				 "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
  				 "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
  				 "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
  				 "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
   		 odbcAccess.CreatePrepareStatement(insert);
   		 odbcAccess.SetField		(1, sItem.getId());
   		 odbcAccess.SetField		(2, sItem.getTenantId());
   		 odbcAccess.SetField		(3, sItem.getProfileId());		// Id del perfil
   		 odbcAccess.SetField		(4, sItem.getSocialItemId());
   		 odbcAccess.SetField		(5, sItem.getUrl());
   		 odbcAccess.SetField		(6, sItem.getTitle());
   		 odbcAccess.SetField		(7, sItem.getPublicationId());
   		 odbcAccess.SetField		(8, sItem.getAuthorAccount());	// cuenta del autor
   		 odbcAccess.SetField		(9, sItem.getDatePublished());
   		 odbcAccess.SetField		(10, sItem.getMediatype());

   		 odbcAccess.SetField		(11, sItem.getAuthor());
   		 odbcAccess.SetField		(12, sItem.getInfluenceScore());
   		 odbcAccess.SetField		(13, sItem.getRelevancy());
   		 odbcAccess.SetField		(14, lvNowI);
   		 odbcAccess.SetField		(15, sItem.getWorkedById());
   		 odbcAccess.SetField		(16, sItem.getDispositionId());
   		 odbcAccess.SetField		(17, sItem.getWasResponded());
   		 odbcAccess.SetField		(18, sItem.getResDate());
   		 // los valores NBA son inicializados en 0 desde insercion por el programa
   		 odbcAccess.SetField		(19, 0);	// @ gotAuthor
   		 odbcAccess.SetField		(20, 0);	// @ NLUTask
   		 odbcAccess.SetField		(21, 0);	// @ NLUTime
   		 odbcAccess.SetField		(22, 0);	// @ rulesTask
   		 odbcAccess.SetField		(23, 0);	// @ rulesTime
   		 odbcAccess.SetField		(24, 0); 	// @ NBATask
   		 odbcAccess.SetField		(25, 0);	// @ NBATime
   		 odbcAccess.SetField		(26, 0);    // @ assignedTime
   		 odbcAccess.SetField		(27, sItem.getSource());		// Source del postMedia
   		 odbcAccess.SetField		(28, sItem.getAuthorId());
   		 odbcAccess.SetField		(29, sItem.getSentiment());
   		 odbcAccess.SetField		(30, 0); 	// @ dispositionTime
   		 odbcAccess.SetField		(31, sItem.getPersonId());
   		 odbcAccess.SetField		(32, sItem.getTopicId());   		 
   		 odbcAccess.SetField		(33, sItem.getLanguage());
   		 odbcAccess.SetField		(34, sItem.getPictureURL());   		 
   		 odbcAccess.SetField		(35,sItem.getLinkURL());   		 
   		 odbcAccess.SetField		(36,sItem.getLinkCaption());   		 
   		 odbcAccess.SetField		(37,sItem.getIconURL());   		 
   		 odbcAccess.SetField		(38,sItem.getLikeCount());   		 
   		 odbcAccess.SetField		(39,sItem.getDescription());   		 
   		 odbcAccess.SetField		(40,sItem.getPlace());   		 
   		 odbcAccess.SetField		(41,sItem.getVideoURL());   
   		 odbcAccess.SetField		(42,sItem.getParentId());
   		 odbcAccess.SetField		(43,sItem.getRetweet());
   		 odbcAccess.SetField		(44,sItem.getFavorite());   		 
   		 odbcAccess.SetField		(45,sItem.getContentId());   		 
   		    		 
   		 log.debug("Inserting...");

   		 // The data row is written only when the main row insert reports at least one row, and
   		 // both use the same connection. The two inserts are not shown to share a transaction, so
   		 // a failure in the second leaves the first row in place.
   		 res = odbcAccess.InsertUpdate();
   		 if(res > 0)
   		 {
   			 res = 0;
   			 insert = "INSERT INTO socialitemsdata (id, tenantId, socialitemid, profileid, creationtime, fulldata, replydata, telligentKnowledged, telligentContainerId)" +
   			 		"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
   			 odbcAccess.CreatePrepareStatement(insert);
   			 odbcAccess.SetField (1, sItem.getId());
   			 odbcAccess.SetField (2, sItem.getTenantId());
   			 odbcAccess.SetField (3, sItem.getSocialItemId());
   			 odbcAccess.SetField (4, sItem.getProfileId());
   			 odbcAccess.SetField (5, sItem.getDatePublished());
   			 odbcAccess.SetField (6, sItem.getText());
   			 odbcAccess.SetField (7, "");
   			 odbcAccess.SetField (8, "N");
   			 odbcAccess.SetField (9, sItem.getTelligentContainerId());
   			 res = odbcAccess.InsertUpdate();
   		 }
   		 log.debug("");
   		 log.debug("");
   		 // Success here means the second insert affected a row. The final return is reached only
   		 // after an exception, when res still holds 0 or the first count.
   		 return (res > 0);
   		 
   	 } catch ( Exception e)
   	 {
   		 log.exception(e, "Error SQL for text file");
   	 }
   	 finally
   	 {
   		 odbcAccess.Disconnect();
   	 }
   	 return (res == 1);
    } 
    
	/**
	 * Cambiar la hora de la String proveniente de Google Plus
	 * @param lvItemDate:  The GPlus date to be converted to Timestamp
	 * @return : The timestap as a long
	 */
    private static long getFormattedDateGplus(String lvItemDate)
    {
   	 final LoggerI log = Log5jImp.getInstance();
   	 long date;
   	try
   	 {
   		 // "-1" or anything shorter than 4 characters means no date and gives -1.
   		 if(lvItemDate.equalsIgnoreCase("-1") || (lvItemDate.length() < 4))
   			return -1;
   		 SimpleDateFormat df;
   		 Date d;
   		 // The 'Z' is a literal, so the zone is set to UTC.
   		 df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
   		 df.setTimeZone(TimeZone.getTimeZone("UTC"));
   		d = df.parse(lvItemDate);
   		// getTime gives milliseconds; dividing by 1000 gives epoch seconds, e.g.
   		// 2013-01-14T17:07:45.000Z maps to 1358183265.
   		date = d.getTime()/1000;
   	 } catch (Exception e)
   	 {
   		// buscar el ultimo : y quitarlo
   		 try
   		 {
   			 log.error("1st EXCEPTION PARSING DATE");
   			 // format :"published": "2013-01-14T17:07:45.000Z",
   			 
   			 int indexToReplace = lvItemDate.lastIndexOf(":");
   			 // The second attempt removes the last ':' and parses again with the same pattern. For
   			 // example "2013-01-14T17:07:45.000Z" becomes "2013-01-14T17:0745.000Z".
   			 lvItemDate = lvItemDate.substring(0,indexToReplace) + lvItemDate.substring(indexToReplace + 1);
   			
   			 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
   			 df.setTimeZone(TimeZone.getTimeZone("UTC"));
   			 Date d = df.parse(lvItemDate);
   			 date = d.getTime()/1000;
   		 } catch (Exception ex)
   		 {
   			log.error("2nd EXCEPTION PARSING DATE");

   			 date = -1;
   		 }
   	 }
   	 
   	return date;
    }

    /**
     * Obtener los replies de un item de Google Plus
     * @param url : The replies URL of the item
     * @param pProfile : The Profile whose access token is used
     * @return The JSON response, or null on error
     */
    public JSONObject getRepliesForItem ( String url, Profile pProfile )
    {
   	 final LoggerI log = Log5jImp.getInstance();   	 
   	 String header = "Bearer " + pProfile.getGoogleAccessToken();

   	 try	
   	 {
   		 JSONObject lvResult = null;
   		 DefaultHttpClient client = new DefaultHttpClient();
   		 HttpUriRequest httpRequest = new HttpGet(url);
   		 httpRequest.addHeader("Authorization", header);
   		 InputStream is;
   		 String rep;
   		 HttpResponse response;

   		 response = client.execute(httpRequest);
   		 is = response.getEntity().getContent();			
  		 rep = convertStreamToString (is);
  		 if (rep == null || rep.isEmpty() == true)
  			lvResult =null;
  		 else
  		 {
  			lvResult = new JSONObject(rep);
  			 
  		 }
	 			// check error
	 			try
	 			{
	 				// A null lvResult throws here and the null is returned unchanged; a 401 with
	 				// no new token, or a retry that fails, returns null.
	 				if (lvResult.getJSONObject("error").getInt("code") == 401)
	 				{
	 					String newToken = DataBaseConnection.getInstance().refreshProfileAccessToken(pProfile);
	 					if (newToken != null)
	 					{
	 						header = "Bearer " + newToken;
		 					client.getConnectionManager().shutdown();
		 					client = new DefaultHttpClient();
		 		   		httpRequest = new HttpGet(url);
		 		   		httpRequest.addHeader("Authorization", header);
		 		   		lvResult = null;
		 		   		response = client.execute(httpRequest);
			   		 is = response.getEntity().getContent();			
			  		 rep = convertStreamToString (is);
			  		 if (rep == null || rep.isEmpty() == true)
			  			lvResult =null;
			  		 else
			  		 {
			  			lvResult = new JSONObject(rep);
			  		 }
	 					} else
	 					{
	 						return null;
	 					}
	 				}

	 			} catch (Exception e)
	 			{
	 				// not error
	 			} finally
	 			{
	 				client.getConnectionManager().shutdown();
	 			}
   		 return lvResult;
   	 } catch (Exception e)
   	 {
   		log.exception(e, "Exception calling Google");
   		return null;
   	 }
    }
    
    
	/**
	 *  Indica si la hora del sistema actual es media noche
	 * @return : True if the system time is midnight, false otherwise
	 */
	public static boolean isMidNight()
	{
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Returns true once per midnight hour: the first call during hour 0 sets the flag, and
		// later calls in that hour return false. The flag resets on any call outside hour 0, so
		// the method has to be called at least once in another hour between midnights. The static
		// flag is not synchronized.
		if (hour != 0 )
		{
			dailyUpdate = false;
			return false;
		} else if (hour == 0 && (dailyUpdate == false ))
		{
			dailyUpdate = true;
			return true;
		}
		return false;
	}
}
