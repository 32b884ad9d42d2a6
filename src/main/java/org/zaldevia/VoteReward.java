/*
 * Holds a player's name paired with the reward id found for their unclaimed vote.
 */
package org.zaldevia;

public class VoteReward {
	private String playerName;
	private int rewardId;
	
	public VoteReward(String playerName, int rewardId) {
		this.playerName = playerName;
		this.rewardId = rewardId;
	}
	
	public String getPlayerName() {
		return playerName;
	}
	
	public int getReward() {
		return rewardId;
	}
}
