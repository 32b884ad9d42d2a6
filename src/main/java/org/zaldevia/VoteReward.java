package org.zaldevia;

/**
 * Holds the underscored player name and the rewardid read from has_voted.
 */
public class VoteReward {
	private String playerName;
	private int rewardId;
	
	public VoteReward(String p, int r) {
		playerName = p;
		rewardId = r;
	}
	
	public String getPlayerName() {
		return playerName;
	}
	
	public int getReward() {
		return rewardId;
	}
}
