import org.zaldevia.VoteChecker;
import org.zaldevia.VoteReward;

/**
 * Claims each named player's pending vote reward:
 * ClaimReward host[:port] dbname user pass player...
 */
public class ClaimReward {
	public static void main(String[] args) {
		VoteChecker checker = new VoteChecker(args[0], args[1], args[2], args[3]);
		for (int i = 4; i < args.length; i++) {
			VoteReward reward = checker.getReward(args[i]);
			// Null means the player has no pending reward.
			if (reward == null) {
				System.out.println("No reward for '" + args[i] + "'");
			} else {
				System.out.println(reward.getPlayerName() + " gets reward " + reward.getReward());
			}
		}
		// Closes the pooled connections so the program can exit once all players are processed.
		VoteChecker.getMySQLHandler().shutdown();
	}
}
