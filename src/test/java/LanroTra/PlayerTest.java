/*
 * Checks the players' learning and deciding rules directly, by calling update, predict and decide
 * on each kind of player with chosen hands and model entries.
 */
package LanroTra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The learning and decision rules the game rests on. */
public class PlayerTest {

	/**
	 * Five low bits set: a full hand of tokens 0 to 4.
	 */
	static final int ALL = 31;

	@Test
	public void updateScalesOldWeightsAndAddsSpeedToObservedToken() {
		Player player = new Player();
		player.playerModel[ALL][ALL] = new double[] { 1, 2, 3, 4, 10 };
		// The weights sum to 20. Token 2 becomes 3 × 0.5 / 20 = 0.075, plus 0.5, which gives
		// 0.575. The new weights sum to 1.
		player.update(ALL, ALL, 0, 2);
		// Old weights share 1 - 0.5 of 20, and token 2 gains 0.5
		assertArrayEquals(new double[] { 0.025, 0.05, 0.575, 0.1, 0.25 }, player.playerModel[ALL][ALL], 1e-12);
	}

	@Test
	public void toM1ConfidenceFollowsItsPredictions() {
		PlayerToM1 player = new PlayerToM1();
		player.predictionToM1 = 3;
		player.update(ALL, ALL, 0, 3);
		// A correct prediction gives 0.5, and a missed one after it gives 0.25.
		assertEquals(0.5, player.confidenceToM1, 1e-12);
		player.update(ALL, ALL, 0, 1);
		assertEquals(0.25, player.confidenceToM1, 1e-12);
		// An opponent's last token tells nothing
		player.update(1, 8, 0, 3);
		// Hand 8 holds only index 3, so playing 3 was forced.
		assertEquals(0.25, player.confidenceToM1, 1e-12);
	}

	@Test
	public void toM2ConfidenceChangesOnlyWhenItsPredictionsDiffer() {
		PlayerToM2 player = new PlayerToM2();
		player.predictions = new int[] { 1, 3, 0 };
		player.update(ALL, ALL, 0, 3);
		assertEquals(0.5, player.confidenceToM2, 1e-12);
		player.predictions = new int[] { 2, 2, 0 };
		player.update(ALL, ALL, 0, 4);
		// Both predictions are 2, so confidence stays at 0.5 even though the token actually
		// played, 4, matches neither.
		assertEquals(0.5, player.confidenceToM2, 1e-12);
	}

	@Test
	public void highMemoryPredictsFromTheTokensJustPlayed() {
		PlayerHighMem player = new PlayerHighMem(Player.DEFTOKENS);
		player.update(ALL, ALL, 2, 4);
		// The update just recorded tokens 2 and 4 as last played, so predict reads this slot.
		player.playerModel[ALL][ALL][2][4] = new double[] { 0, 0, 0, 0, 1 };
		assertArrayEquals(new double[] { 0, 0, 0, 0, 1 }, player.predict(ALL, ALL));
	}

	@Test
	public void decideOnlyPicksHeldTokens() {
		Player[] players = { new Player(), new PlayerToM1(), new PlayerToM2(), new PlayerHighMem() };
		// Includes hands such as 16 with one token, and 9, which holds indices 0 and 3. Every
		// pairing of own and opponent hand is tried.
		int[] hands = { 16, 20, 6, 30, 9 };
		for (Player player : players) {
			for (int own : hands) {
				for (int opponent : hands) {
					int choice = player.decide(own, opponent);
					assertTrue((own & Player.powersof2[choice]) > 0, player + " played " + choice + " from " + own);
				}
			}
		}
	}
}
