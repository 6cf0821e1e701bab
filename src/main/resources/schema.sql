-- The tables that the back end reads and writes; db/setup.sh loads this file.
CREATE TABLE IF NOT EXISTS profiles (
	id INT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT NOT NULL,
	name VARCHAR(255),
	googleId VARCHAR(255),
	googleAccessToken VARCHAR(1024),
	googleRefreshToken VARCHAR(1024),
	googleQuery VARCHAR(1024),
	googleLatestReceivedItem BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS socialitems (
	id VARCHAR(36) PRIMARY KEY,
	tenantId VARCHAR(64), profileId VARCHAR(64), socialItemId VARCHAR(255), url TEXT, title VARCHAR(255),
	publicationId VARCHAR(255), authorAccount VARCHAR(255), datePublished BIGINT, mediatype INT, author VARCHAR(255),
	influenceScore INT, relevancy INT, startTime INT, workedById VARCHAR(64), dispositionId VARCHAR(64),
	wasResponded INT, resDate BIGINT, gotAuthor INT, NLUTask INT, NLUTime INT, rulesTask INT,
	rulesTime INT, NBATask INT, NBATime INT, assignedTime INT, source VARCHAR(64), authorId VARCHAR(255),
	sentiment INT, dispositionTime INT, personId VARCHAR(36), topicThreadId VARCHAR(64), lang VARCHAR(16),
	pictureURL TEXT, linkURL TEXT, linkCaption TEXT, iconURL TEXT,
	likeCount INT, description TEXT, place VARCHAR(255), videoURL TEXT, parentId VARCHAR(64), retweet INT,
	favorite INT, contentid VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS socialitemsdata (
	id VARCHAR(36) PRIMARY KEY,
	tenantId VARCHAR(64), socialitemid VARCHAR(255), profileid VARCHAR(64), creationtime BIGINT,
	fulldata TEXT, replydata TEXT, telligentKnowledged CHAR(1), telligentContainerId VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS authors (
	id VARCHAR(36) PRIMARY KEY,
	tenantId BIGINT, itemId VARCHAR(36), name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS authoraccounts (
	authorId VARCHAR(36), tenantId BIGINT, type VARCHAR(64), handleId VARCHAR(255), handleName VARCHAR(255),
	profileURL TEXT, imageURL TEXT
);

-- A topics text file holds, for each topic, its id, tenant and name.
CREATE TABLE IF NOT EXISTS topics (
	id VARCHAR(64), tenantId VARCHAR(64), name TEXT
);
