/*
 * Tests the collectors end to end. Each test empties the tables, starts a local HTTP server on
 * port 18089 from a Python script fed with DATA, calls the back end, and then checks the rows with
 * direct SQL. Replies are stored by separate RepliesThread threads, so every check first joins
 * them through waitForReplies. Most tests insert a single profile and read it back with get(0)
 * from getProfiles.
 */
package com.belbefen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sococare.authorManager.Author;
import com.sococare.authorManager.AuthorAccount;
import com.support.pro.Profile;
import com.support.pro.SocialItem;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the back end, against the backend_test database and the Google+ stand-in.
 */
public class BackEndTest {

	private static final String PROPERTIES = "src/test/resources/test.properties";
	/**
	 * p1 is older than the mark the tests set, while p2, p3 and p4 are later; p2 carries the only
	 * comment, c1, and the two posts by u2 feed the search test.
	 */
	private static final String DATA = """
		{"users": [
		  {"id": "u1", "displayName": "Ana", "image": "http://img/u1", "accessToken": "t1", "refreshToken": "r1"},
		  {"id": "u2", "displayName": "Bruno", "image": "http://img/u2", "accessToken": "t2", "refreshToken": "r2"}],
		 "posts": [
		  {"id": "p1", "author": "u1", "title": "Old news", "content": "Winter sale", "published": "2013-01-01T10:00:00.000Z"},
		  {"id": "p2", "author": "u1", "title": "Opening day", "content": "The new shop opens", "published": "2013-06-10T14:26:33.422Z",
		   "comments": [{"id": "c1", "author": "u2", "content": "See you", "published": "2013-06-10T15:00:00.000Z"}]},
		  {"id": "p3", "author": "u2", "title": "Coffee", "content": "Great coffee at the NEW SHOP", "published": "2013-06-13T08:15:00.000Z"},
		  {"id": "p4", "author": "u2", "title": "Shop", "content": "A new day", "published": "2013-06-14T08:15:00.000Z"}]}
		""";
	private Process stub;

	@Before
	public void setUp() throws Exception {
		StartupProperties.createInstance(PROPERTIES);
		// Clears every table the jobs write, so the counts and GROUP_CONCAT results start from
		// nothing.
		for (String lvTable : new String[] {"profiles", "socialitems", "socialitemsdata", "authors", "authoraccounts", "topics"})
			sql("DELETE FROM " + lvTable);
		File lvData = File.createTempFile("googleplus", ".json");
		lvData.deleteOnExit();
		Files.writeString(lvData.toPath(), DATA);
		stub = new ProcessBuilder("python3", "stubs/googleplus.py", lvData.getPath(), "18089").inheritIO().start();
		// Polls the port every 100 ms until a connection succeeds; after 51 failed tries, about
		// five seconds, the last error ends setUp.
		for (int lvTry = 0; ; lvTry++) {
			try (Socket lvSocket = new Socket("localhost", 18089)) {
				break;
			} catch (Exception e) {
				if (lvTry == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		stub.destroy();
		// Waiting for the process to exit frees the port before the next setUp starts a new server
		// there.
		stub.waitFor();
	}

	@Test
	public void startStoresNewPostsOnce() throws Exception {
		sql("INSERT INTO profiles (tenantId, name, googleAccessToken) VALUES (1, 'Ana', 't1')");
		BackEnd.main(new String[] {PROPERTIES});
		waitForReplies();
		// Only u1's posts p1 and p2 come back; with the reply c1 that makes three data rows.
		assertEquals("p1,p2", value("SELECT GROUP_CONCAT(socialItemId ORDER BY socialItemId) FROM socialitems WHERE parentId IS NULL"));
		assertEquals("3", value("SELECT COUNT(*) FROM socialitemsdata"));
		// A second run must store nothing again, so socialitems still holds just p1, p2 and c1.
		BackEnd.main(new String[] {PROPERTIES});
		waitForReplies();
		assertEquals("3", value("SELECT COUNT(*) FROM socialitems"));
	}

	@Test
	public void googleGetSkipsOldPostsReusesKnownAuthorAndMovesMark() throws Exception {
		// Account u1 already belongs to author known in tenant 1, so the stored post must take
		// that id as its personId.
		DataBaseConnection.getInstance().addAuthor("1", author("known", "u1"));
		// The mark lies between p1 and p2, so only p2 is kept, and the mark then moves to the
		// newest datePublished stored.
		Utilities.googleGet(profile("t1", "r1", null, seconds("2013-03-01T00:00:00.000Z")));
		waitForReplies();
		assertEquals("p2 known", value("SELECT GROUP_CONCAT(CONCAT(socialItemId, ' ', personId)) FROM socialitems WHERE parentId IS NULL"));
		assertEquals(value("SELECT MAX(datePublished) FROM socialitems"), value("SELECT googleLatestReceivedItem FROM profiles"));
	}

	@Test
	public void aPostThatCouldNotBeStoredIsStoredOnTheNextRun() throws Exception {
		profile("t1", "r1", null, seconds("2013-03-01T00:00:00.000Z"));
		// With the table renamed, every item insert in the first run fails; the second run must
		// still store p2, so the mark must not have moved past it.
		sql("RENAME TABLE socialitems TO socialitems_off");
		try {
			// The profile is read again before each run, so the second run sees whatever mark the
			// first one saved.
			Utilities.googleGet(DataBaseConnection.getInstance().getProfiles().get(0));
			waitForReplies();
		} finally {
			sql("RENAME TABLE socialitems_off TO socialitems");
		}
		Utilities.googleGet(DataBaseConnection.getInstance().getProfiles().get(0));
		waitForReplies();
		assertEquals("p2", value("SELECT GROUP_CONCAT(socialItemId) FROM socialitems WHERE parentId IS NULL"));
	}

	@Test
	public void googleSearchStoresOnlyPostsHoldingTheWholeQuery() throws Exception {
		Utilities.googleSearch(profile("t1", "r1", "new shop", 0));
		waitForReplies();
		// Matching needs the whole phrase and ignores case: p3 matches through its capitals, while
		// p4 holds both words only apart and is left out.
		assertEquals("p2,p3", value("SELECT GROUP_CONCAT(socialItemId ORDER BY socialItemId) FROM socialitems WHERE parentId IS NULL"));
	}

	@Test
	public void repliesAreStoredWithTheirPostAsParentAndTheirOwnTime() throws Exception {
		Utilities.googleGet(profile("t1", "r1", null, seconds("2013-03-01T00:00:00.000Z")));
		waitForReplies();
		// c1 points back to p2 and keeps its own published time in epoch seconds, not the post's.
		assertEquals("p2 " + seconds("2013-06-10T15:00:00.000Z"), value("SELECT CONCAT(parentId, ' ', datePublished) FROM socialitems WHERE socialItemId = 'c1'"));
		assertEquals("See you", value("SELECT fulldata FROM socialitemsdata WHERE socialitemid = 'c1'"));
	}

	@Test
	public void expiredTokenIsRenewedOnlyWithAKnownRefreshToken() throws Exception {
		// An access token the server rejects, with a refresh token it doesn't know, must leave
		// nothing stored and make a replies fetch answer null.
		Profile lvProfile = profile("expired", "unknown", null, 0);
		Utilities.googleGet(lvProfile);
		assertEquals("0", value("SELECT COUNT(*) FROM socialitems"));
		assertNull(new Utilities().getRepliesForItem("http://localhost:18089/plus/v1/activities/p2/comments", lvProfile));
		// With a known refresh token, the next run gets a new token, writes it to the row and to
		// the same Profile object, and then stores both posts.
		sql("UPDATE profiles SET googleRefreshToken = 'r1'");
		lvProfile = DataBaseConnection.getInstance().getProfiles().get(0);
		Utilities.googleGet(lvProfile);
		waitForReplies();
		assertNotEquals("expired", lvProfile.getGoogleAccessToken());
		assertEquals(lvProfile.getGoogleAccessToken(), value("SELECT googleAccessToken FROM profiles"));
		assertEquals("p1,p2", value("SELECT GROUP_CONCAT(socialItemId ORDER BY socialItemId) FROM socialitems WHERE parentId IS NULL"));
	}

	@Test
	public void saveItemInDataBaseStoresTheItemAndItsData() throws Exception {
		SocialItem lvItem = new SocialItem("1", "7", 1, "item-1");
		lvItem.setSocialItemId("g-1");
		lvItem.setText("Hello");
		lvItem.setDatePublished("1370874393");
		assertTrue(Utilities.saveItemInDataBase(lvItem));
		assertEquals("g-1 1370874393", value("SELECT CONCAT(socialItemId, ' ', datePublished) FROM socialitems WHERE id = 'item-1'"));
		assertEquals("Hello", value("SELECT fulldata FROM socialitemsdata WHERE id = 'item-1'"));
	}

	@Test
	public void addAuthorReusesAKnownAccountAndStoresANewOne() throws Exception {
		// a-2 shares u1 with a-1 in tenant 1, so a-1 is answered and a-2 isn't stored; a-4 has u1
		// too, but in tenant 2, so it is new, and the stored accounts end as a-1, a-3 and a-4.
		assertNull(DataBaseConnection.getInstance().addAuthor("1", author("a-1", "u1")));
		assertEquals("a-1", DataBaseConnection.getInstance().addAuthor("1", author("a-2", "u1")));
		assertNull(DataBaseConnection.getInstance().addAuthor("1", author("a-3", "u2")));
		assertNull(DataBaseConnection.getInstance().addAuthor("2", author("a-4", "u1")));
		assertEquals("a-1,a-3,a-4", value("SELECT GROUP_CONCAT(authorId ORDER BY authorId) FROM authoraccounts"));
	}

	@Test
	public void saveLatestReceivedItemKeepsTheLaterTime() throws Exception {
		// Mark 100; 300 replaces it because it is later, and 200 is then ignored because 300 is
		// greater.
		Profile lvProfile = profile("t1", "r1", null, 100);
		DataBaseConnection.getInstance().saveLatestReceivedItem(lvProfile.getId(), "300");
		DataBaseConnection.getInstance().saveLatestReceivedItem(lvProfile.getId(), "200");
		assertEquals("300", value("SELECT googleLatestReceivedItem FROM profiles"));
	}

	@Test
	public void dumpFileInDBTopicsLoadsSeveralTopics() throws Exception {
		File lvFile = File.createTempFile("topics", ".txt");
		lvFile.deleteOnExit();
		// The content holds two records in the loader's format, and both of their names are
		// expected in topics.
		Files.writeString(lvFile.toPath(), "1****HFN**HFN1****HFN**HFNshops**HFN******HFN2****HFN**HFN1****HFN**HFNcoffee**HFN******HFN");
		assertTrue(new Utilities().dump_File_InDB_topics(lvFile.getPath()));
		assertEquals("coffee,shops", value("SELECT GROUP_CONCAT(name ORDER BY name) FROM topics"));
	}

	/**
	 * Builds an author with one Google+ account and no name, item id or tenant; addAuthor writes
	 * the tenant from its own argument.
	 */
	private static Author author(String pId, String pHandleId) {
		Author lvAuthor = new Author();
		lvAuthor.setId(pId);
		AuthorAccount lvAccount = new AuthorAccount();
		lvAccount.setType(AuthorAccount.ACCOUNT_GOOGLEPLUS);
		lvAccount.setHandleId(pHandleId);
		lvAuthor.addAccount(lvAccount);
		return lvAuthor;
	}

	/** Stores a profile of tenant 1 and reads it back as the start class does */
	private static Profile profile(String pToken, String pRefreshToken, String pQuery, long pMark) throws Exception {
		// A null query or token goes in as SQL NULL; the id comes from the table, so the profile
		// is read back, and get(0) relies on this being the only row.
		sql("INSERT INTO profiles (tenantId, name, googleAccessToken, googleRefreshToken, googleQuery, googleLatestReceivedItem) VALUES (1, 'Ana', ?, ?, ?, ?)",
				pToken, pRefreshToken, pQuery, pMark);
		return DataBaseConnection.getInstance().getProfiles().get(0);
	}

	private static long seconds(String pDate) throws Exception {
		return Instant.parse(pDate).getEpochSecond();
	}

	private static void waitForReplies() throws InterruptedException {
		// Joins each RepliesThread that is alive at this moment, so the checks run after the
		// stored replies are complete.
		for (Thread lvThread : Thread.getAllStackTraces().keySet())
			if (lvThread instanceof RepliesThread)
				lvThread.join();
	}

	private static void sql(String pSql, Object... pValues) throws Exception {
		value(pSql, pValues);
	}

	/** Runs a statement on the test database; answers the first column of its first row, if any */
	private static String value(String pSql, Object... pValues) throws Exception {
		StartupProperties lvProperties = StartupProperties.getInstance();
		// Opens the primary connection, the one the back end writes through.
		try (Connection lvConnection = DriverManager.getConnection(lvProperties.getPrimary_connection(), lvProperties.getPrimary_user(), lvProperties.getPrimary_password());
				PreparedStatement lvStatement = lvConnection.prepareStatement(pSql)) {
			for (int lvIndex = 0; lvIndex < pValues.length; lvIndex++)
				lvStatement.setObject(lvIndex + 1, pValues[lvIndex]);
			// execute answers false for statements without a result set, such as DELETE, INSERT or
			// RENAME, and those answer null.
			if (!lvStatement.execute())
				return null;
			ResultSet lvRows = lvStatement.getResultSet();
			return lvRows.next() ? lvRows.getString(1) : null;
		}
	}
}
