-- The table VoteChecker reads: one row per vote, given '0' while pending and '1' once claimed.
CREATE TABLE has_voted (
	username VARCHAR(64) NOT NULL,
	rewardid INT NOT NULL,
	given CHAR(1) NOT NULL DEFAULT '0'
);
