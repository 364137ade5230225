package LanroTra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The game of limited bidding and its view. Each player holds the tokens 1 to 5, kept as a bitmask
 * of the indices 0 to 4 as the players use them, and plays one token a round; the higher token
 * wins the round. Player one's remaining tokens are drawn at the top, player two's at the bottom
 * and the tokens played in this game between them. A human player two plays by clicking a token.
 */
public class GameExample extends JPanel {

	private static final long serialVersionUID = 1L;
	static int width = 420;
	static int height = 480;
	// Token i, and round i of the game, are drawn at x = LEFT + i*STEP
	static final int LEFT = 20, STEP = 78, SIZE = 50;
	static final int P1Y = 30, ROUNDY = 130, P2Y = 370;
	/**
	 * With the five tokens this is 2^5 - 1 = 31, bits 0 to 4 set: a full hand.
	 */
	static final int ALLTOKENS = Player.powersof2[Player.DEFTOKENS] - 1;
	Player p1, p2;
	PlayerHighMem p1HM;
	// Orders 0, 1 and 2; -1 is the high-memory player one or a human player two
	int p1Level = 1;
	int p2Level = 0;
	int p1Tokens, p2Tokens;
	// Tokens played in this game, per player and round
	int[][] played = new int[2][Player.DEFTOKENS];
	int round;
	int[] gameScore, totalScore;

	public GameExample() {
		super();
		setPreferredSize(new Dimension(width,height));
		setBackground(Color.WHITE);
		// The players' own default learning speed
		reset(0.5,0.5);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				humanMove(e.getX(),e.getY());
			}
		});
	}

	/** A computer player of order 0, 1 or 2 (order 0 for any other level). */
	static Player newPlayer(int level, double learningSpeed) {
		Player player;
		if (level == 2) player = new PlayerToM2();
		else if (level == 1) player = new PlayerToM1();
		else player = new Player();
		player.setLearningSpeed(learningSpeed);
		return player;
	}

	/**
	 * Coming back from level -1 always builds a fresh player, since p1Level is then -1; a level of
	 * -1 leaves p1 as it is.
	 */
	public void setp1Level(int newLevel) {
		// A player of a new order takes over its predecessor's learning speed
		if (newLevel >= 0 && newLevel != p1Level) p1 = newPlayer(newLevel,p1.getLearningSpeed());
		p1Level = newLevel;
		plotSituation();
	}

	public void setp2Level(int newLevel) {
		// A human player two leaves p2 in place, since its learning speed is still set
		if (newLevel >= 0 && newLevel != p2Level) p2 = newPlayer(newLevel,p2.getLearningSpeed());
		p2Level = newLevel;
		plotSituation();
	}

	/** New players at the current levels, with the scores cleared and a new game. */
	public void reset(double p1LearningSpeed, double p2LearningSpeed) {
		p1 = newPlayer(p1Level,p1LearningSpeed);
		p1HM = new PlayerHighMem(Player.DEFTOKENS);
		p1HM.setLearningSpeed(p1LearningSpeed);
		p2 = newPlayer(p2Level,p2LearningSpeed);
		totalScore = new int[2];
		newGame();
	}

	/** Both hands full; the players keep what they learned. */
	void newGame() {
		p1Tokens = ALLTOKENS;
		p2Tokens = ALLTOKENS;
		round = 0;
		gameScore = new int[2];
	}

	/**
	 * Plays one round between the computer players, after a new game if the last one is over.
	 * Returns true when the hands are empty, the game over.
	 */
	public boolean playRound() {
		// Both hands empty together, one token each a round, so player one's hand alone tells that
		// the game is over.
		if (p1Tokens == 0) newGame();
		// Player two decides first, but player one never sees p2Choice when it decides, so the two
		// choices are made blind to each other.
		return playRound(p2,p2.decide(p2Tokens,p1Tokens));
	}

	/**
	 * Plays one round in which player two plays p2Choice. Player one decides, then both players
	 * learn from the hands as they were before the round; a human player two (second null)
	 * learns nothing here.
	 */
	boolean playRound(Player second, int p2Choice) {
		Player first = (p1Level == -1 ? p1HM : p1);
		int p1Choice = first.decide(p1Tokens,p2Tokens);
		// Both updates must run before the tokens are taken off below, so they see this round's
		// hands; player two learns from its own side, with hands and choices swapped.
		first.update(p1Tokens,p2Tokens,p1Choice,p2Choice);
		if (second != null) second.update(p2Tokens,p1Tokens,p2Choice,p1Choice);

		// round stays below DEFTOKENS here, since rounds are only played while the hands are not
		// empty.
		played[0][round] = p1Choice;
		played[1][round] = p2Choice;
		round++;
		// A tie scores nobody
		if (p1Choice != p2Choice) {
			int winner = (p1Choice > p2Choice ? 0 : 1);
			gameScore[winner]++;
			totalScore[winner]++;
		}
		// Subtracting clears the bit only if the token is held; a token not held would corrupt the
		// mask, so callers pass only held tokens.
		p1Tokens -= Player.powersof2[p1Choice];
		p2Tokens -= Player.powersof2[p2Choice];
		plotSituation();
		return p1Tokens == 0;
	}

	/**
	 * A click of a human player two: on one of player two's remaining tokens it plays that token,
	 * and once the game is over it starts the next game.
	 */
	void humanMove(int x, int y) {
		if (p2Level != -1) return;
		// Once the game is over, a click anywhere only starts the next game.
		if (p1Tokens == 0) {
			newGame();
			plotSituation();
			return;
		}
		for (int i = 0; i < Player.DEFTOKENS; i++) {
			// The rectangle is where drawToken draws token i, and a spent token cannot be played
			// again.
			if ((p2Tokens & Player.powersof2[i]) > 0 && new Rectangle(LEFT+i*STEP,P2Y,SIZE,SIZE).contains(x,y)) {
				playRound(null,i);
				return;
			}
		}
	}

	public void plotSituation() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.BLACK);
		g.drawString("Player one: "+(p1Level == -1 ? p1HM : p1),LEFT,20);
		g.drawString("Player two: "+(p2Level == -1 ? "Human player" : p2),LEFT,P2Y+SIZE+25);
		for (int i = 0; i < Player.DEFTOKENS; i++) {
			if ((p1Tokens & Player.powersof2[i]) > 0) drawToken(g,i,LEFT+i*STEP,P1Y,Color.ORANGE);
			if ((p2Tokens & Player.powersof2[i]) > 0) drawToken(g,i,LEFT+i*STEP,P2Y,Color.CYAN);
		}
		// The tokens played, round by round: the winner's green, a tie's both yellow
		for (int r = 0; r < round; r++) {
			int x = LEFT+r*STEP;
			int compare = Integer.compare(played[0][r],played[1][r]);
			String result = (compare > 0 ? "Player one" : (compare < 0 ? "Player two" : "Tie"));
			g.setColor(Color.BLACK);
			g.drawString("Round "+(r+1),x,ROUNDY-5);
			drawToken(g,played[0][r],x,ROUNDY,compare > 0 ? Color.GREEN : (compare < 0 ? Color.LIGHT_GRAY : Color.YELLOW));
			drawToken(g,played[1][r],x,ROUNDY+SIZE+10,compare < 0 ? Color.GREEN : (compare > 0 ? Color.LIGHT_GRAY : Color.YELLOW));
			g.setColor(Color.BLACK);
			g.drawString(result,x,ROUNDY+2*SIZE+30);
		}
		g.drawString("Rounds won in this game: "+gameScore[0]+" - "+gameScore[1],LEFT,P2Y-45);
		g.drawString("Rounds won since Reset: "+totalScore[0]+" - "+totalScore[1],LEFT,P2Y-25);
	}

	private void drawToken(Graphics g, int token, int x, int y, Color color) {
		g.setColor(color);
		g.fillOval(x,y,SIZE,SIZE);
		g.setColor(Color.BLACK);
		g.drawOval(x,y,SIZE,SIZE);
		// Index 0 to 4 is shown as token 1 to 5.
		g.drawString(""+(token+1),x+SIZE/2-3,y+SIZE/2+5);
	}

}
