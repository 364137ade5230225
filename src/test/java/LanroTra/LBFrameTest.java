/*
 * Drives the game only through the controls of a newly built frame and then checks the fields of
 * its game view. Most tests click buttons on the test thread and read the state straight after.
 * The full-game test instead runs on the event thread and polls, because it only knows the game
 * has ended when the play-game button is enabled again.
 */
package LanroTra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** One test a job, through the window as main builds it. */
public class LBFrameTest {

	/**
	 * JUnit Jupiter builds a new test instance for each test method, so every test starts with its
	 * own frame and game.
	 */
	LBFrame frame = new LBFrame();
	GameExample game = frame.gameView;

	@Test
	public void startShowsViewAndControls() {
		assertSame(frame.getContentPane(), game.getParent());
		assertSame(frame.getContentPane(), frame.eastPane.getParent());
		assertEquals(GameExample.ALLTOKENS, game.p1Tokens);
		assertTrue(frame.playRound.isEnabled() && frame.playGame.isEnabled());
	}

	@Test
	public void playerOneLevelChoosesThePlayer() {
		frame.p1lambda.setText("0.3");
		frame.p1lambda.postActionEvent();
		Class<?>[] classes = { Player.class, PlayerToM1.class, PlayerToM2.class };
		for (int i = 0; i < 3; i++) {
			frame.playerLevels[0][i].doClick();
			// The speed 0.3 entered before the first click must survive each change of order,
			// since a new player takes over its predecessor's speed.
			assertSame(classes[i], game.p1.getClass());
			assertEquals(0.3, game.p1.getLearningSpeed());
		}
		// Index 3 is the high-memory player. With both hands full in the first round, its memory
		// slot for two full hands holds the token it played.
		frame.playerLevels[0][3].doClick();
		frame.playRound.doClick();
		// The high-memory player remembers its own token of the round
		assertEquals(game.played[0][0], game.p1HM.lastOwnToken[GameExample.ALLTOKENS][GameExample.ALLTOKENS]);
	}

	@Test
	public void playerTwoHumanDisablesPlay() {
		frame.playerLevels[1][3].doClick();
		assertFalse(frame.playRound.isEnabled() || frame.playGame.isEnabled());
		// Switching to a human keeps the old computer player two, so a later switch back can take
		// over its learning speed.
		assertNotNull(game.p2);
		frame.playerLevels[1][2].doClick();
		assertTrue(frame.playRound.isEnabled() && frame.playGame.isEnabled());
		assertSame(PlayerToM2.class, game.p2.getClass());
	}

	@Test
	public void learningSpeedIsClampedAndReachesPlayers() {
		frame.p1lambda.setText("1.5");
		frame.p1lambda.postActionEvent();
		// An entry above 1 is clamped to 1.0, and the clamped value reaches both player-one
		// objects.
		assertEquals("1.0", frame.p1lambda.getValue());
		assertEquals(1.0, game.p1.getLearningSpeed());
		assertEquals(1.0, game.p1HM.getLearningSpeed());
		// No action event is posted here, yet the test expects the new speed to reach player two
		// by the time a round is played.
		frame.p2lambda.setText("0.2");
		frame.playRound.doClick();
		assertEquals(0.2, game.p2.getLearningSpeed());
	}

	@Test
	public void playRoundPlaysAndScoresOneRound() {
		frame.playRound.doClick();
		assertEquals(4, Integer.bitCount(game.p1Tokens));
		assertEquals(4, Integer.bitCount(game.p2Tokens));
		int compare = Integer.compare(game.played[0][0], game.played[1][0]);
		// If player one played 3 and player two played 1, compare is 1 and the expected score is
		// {1, 0}. A tie expects {0, 0}.
		assertArrayEquals(new int[] { compare > 0 ? 1 : 0, compare < 0 ? 1 : 0 }, game.gameScore);
		assertArrayEquals(game.gameScore, game.totalScore);
	}

	@Test
	public void playGamePlaysToTheEnd() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.playGame.doClick();
			assertFalse(frame.reset.isEnabled() || frame.playerLevels[0][0].isEnabled());
		});
		// Waits at most 100 times 100 ms, ten seconds, for the play-game button to be enabled
		// again.
		for (int i = 0; i < 100 && !frame.playGame.isEnabled(); i++) Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(frame.reset.isEnabled() && frame.playGame.isEnabled());
			// The OR is zero only when both hands are empty, after five rounds for five tokens.
			assertEquals(0, game.p1Tokens | game.p2Tokens);
			assertEquals(5, game.round);
		});
	}

	@Test
	public void humanClickPlaysAHeldToken() {
		frame.playerLevels[1][3].doClick();
		click(2);
		// Index 2 is bit 4 of the mask.
		assertEquals(GameExample.ALLTOKENS - 4, game.p2Tokens);
		assertEquals(2, game.played[1][0]);
		assertEquals(4, Integer.bitCount(game.p1Tokens));
		// The token at index 2 is no longer held, so this click plays nothing and the round count
		// stays 1.
		click(2);
		assertEquals(1, game.round);
		assertEquals(4, Integer.bitCount(game.p1Tokens));
	}

	@Test
	public void resetStartsAfreshAtTheFieldsSpeeds() {
		frame.playRound.doClick();
		frame.p1lambda.setValue("0.3");
		frame.p2lambda.setValue("0.7");
		frame.reset.doClick();
		// The AND equals the full mask only when both hands are full.
		assertEquals(GameExample.ALLTOKENS, game.p1Tokens & game.p2Tokens);
		assertEquals(0, game.totalScore[0] + game.totalScore[1] + game.gameScore[0] + game.gameScore[1]);
		assertEquals(0.3, game.p1.getLearningSpeed());
		assertEquals(0.3, game.p1HM.getLearningSpeed());
		assertEquals(0.7, game.p2.getLearningSpeed());
	}

	/** A click on player two's token at index i. */
	private void click(int i) {
		// Aims at the token's centre. For i = 2 this is x = 20 + 156 + 25 = 201 and y = 370 + 25 =
		// 395.
		int x = GameExample.LEFT + i * GameExample.STEP + GameExample.SIZE / 2;
		int y = GameExample.P2Y + GameExample.SIZE / 2;
		game.dispatchEvent(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}
}
