/*
 * Builds a Swing window for a limited-bidding game: a game view on the left and, on the right,
 * radio buttons that choose each player's level, two learning-speed fields, and Reset, Play round
 * and Play game buttons. Level choices go straight to the game view's setters. The learning-speed
 * fields are clamped to 0..1 and pushed into the game view's players before rounds are played.
 * Play game locks every control and lets a 100 ms Swing timer call playRound until it returns
 * true, then unlocks them. The constructor calls init, so creating the object builds the whole
 * interface, and main wraps it in a fixed-size frame.
 */
package LanroTra;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Timer;
import javax.swing.text.MaskFormatter;

public class LBFrame extends JApplet implements FocusListener, ActionListener {

	private static final long serialVersionUID = 1L;
	GameExample gameView;
	/**
	 * Indexed [player][option]: row 0 is player one and row 1 is player two; options 0, 1 and 2
	 * map to levels 0, 1 and 2, and option 3 maps to level -1.
	 */
	JRadioButton[][] playerLevels;
	JButton reset, playRound, playGame;
	JFormattedTextField p1lambda, p2lambda;
	/**
	 * Started only by the Play game button and stopped by its own listener.
	 */
	Timer ticker;
	JPanel eastPane;
	
	public LBFrame() {
		super();
		init();
	}
	
	/**
	 * Commits, clamps and distributes both learning speeds. commitEdit moves the typed text into
	 * the field's value; if it throws, the exception is ignored and the last committed value is
	 * used. The mask allows 0.0 to 9.9, so a typed 7.5 becomes 1.0 and the field is rewritten to
	 * show 1.0. Player one's speed goes to both p1 and p1HM.
	 */
	private void updateLambdas() {
		try {
			p1lambda.commitEdit();
			p2lambda.commitEdit();
		} catch (Exception exc) {}
		Double d1 = Double.parseDouble((String)p1lambda.getValue());
		Double d2 = Double.parseDouble((String)p2lambda.getValue());
		// Check on entered values
		if (d1 < 0) d1 = 0.0;
		if (d1 > 1) d1 = 1.0;
		if (d2 < 0) d2 = 0.0;
		if (d2 > 1) d2 = 1.0;
		p1lambda.setValue(""+d1);
		p2lambda.setValue(""+d2);
		gameView.p1.setLearningSpeed(d1);
		gameView.p1HM.setLearningSpeed(d1);
		gameView.p2.setLearningSpeed(d2);
	}
	
	/**
	 * Fires on Enter in player one's speed field, the only field this frame is registered on.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		updateLambdas();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Do nothing
	}

	/**
	 * Leaving player one's field also commits and clamps it, so a typed speed takes effect without
	 * pressing Enter.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		updateLambdas();
	}
	
	/**
	 * Locks or unlocks all controls together while the timer plays a game; the loop bound 4
	 * matches the four options per player in playerLevels.
	 */
	public void enableAll(boolean newVal) {
		for (int i=0;i<4;i++) {
			playerLevels[0][i].setEnabled(newVal);
			playerLevels[1][i].setEnabled(newVal);
		}
		reset.setEnabled(newVal);
		playRound.setEnabled(newVal);
		reset.setEnabled(newVal);
		p1lambda.setEnabled(newVal);
		p2lambda.setEnabled(newVal);
		playGame.setEnabled(newVal);
	}
		
	public void init() {
		// Each tick plays one round; a true result ends the game, so the timer stops and the
		// controls are unlocked.
		ticker = new Timer(100,new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (gameView.playRound()) {
					ticker.stop();
					enableAll(true);
				}
			};
		}); 
		setLayout(new BorderLayout());
		gameView = new GameExample();
		add(gameView,BorderLayout.WEST);
		
		eastPane = new JPanel();
		eastPane.setLayout(new GridLayout(3,1));
		JPanel topEPane = new JPanel();
		topEPane.setLayout(new FlowLayout());
		JPanel midEPane = new JPanel();
		midEPane.setLayout(new GridLayout(5,1));
		JPanel botEPane = new JPanel();
		botEPane.setLayout(new FlowLayout());
		eastPane.add(topEPane);
		eastPane.add(midEPane);
		eastPane.add(botEPane);
		
		playerLevels = new JRadioButton[2][4];
		ButtonGroup p1lvl = new ButtonGroup();
		ButtonGroup p2lvl = new ButtonGroup();

		// Each button starts selected when its level equals the game view's current level for that
		// player.
		playerLevels[0][0] = new JRadioButton("Zeroth-order",gameView.p1Level==0);
		playerLevels[0][0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp1Level(0);				
			}
		});
		playerLevels[0][1] = new JRadioButton("First-order",gameView.p1Level==1);
		playerLevels[0][1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp1Level(1);				
			}
		});
		playerLevels[0][2] = new JRadioButton("Second-order",gameView.p1Level==2);
		playerLevels[0][2].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp1Level(2);				
			}
		});
		playerLevels[0][3] = new JRadioButton("High-memory",gameView.p1Level==-1);
		playerLevels[0][3].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp1Level(-1);				
			}
		});
		// Any computer level for player two turns the play buttons back on; the human option
		// further down turns them off.
		playerLevels[1][0] = new JRadioButton("Zeroth-order",gameView.p2Level==0);
		playerLevels[1][0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp2Level(0);
				playRound.setEnabled(true);
				playGame.setEnabled(true);
			}
		});
		playerLevels[1][1] = new JRadioButton("First-order",gameView.p2Level==1);
		playerLevels[1][1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp2Level(1);
				playRound.setEnabled(true);
				playGame.setEnabled(true);
			}
		});
		playerLevels[1][2] = new JRadioButton("Second-order",gameView.p2Level==2);
		playerLevels[1][2].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp2Level(2);				
				playRound.setEnabled(true);
				playGame.setEnabled(true);
			}
		});
		playerLevels[1][3] = new JRadioButton("Human player",gameView.p2Level==-1);
		playerLevels[1][3].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gameView.setp2Level(-1);
				playRound.setEnabled(false);
				playGame.setEnabled(false);
			}
		});

		p1lvl.add(playerLevels[0][0]);
		p1lvl.add(playerLevels[0][1]);
		p1lvl.add(playerLevels[0][2]);
		p1lvl.add(playerLevels[0][3]);
		p2lvl.add(playerLevels[1][0]);
		p2lvl.add(playerLevels[1][1]);
		p2lvl.add(playerLevels[1][2]);
		p2lvl.add(playerLevels[1][3]);
		
		JPanel radioPanel1 = new JPanel();
		radioPanel1.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),"Player one"));
		radioPanel1.setLayout(new GridLayout(4,1));
		
		radioPanel1.add(playerLevels[0][0]);
		radioPanel1.add(playerLevels[0][1]);
		radioPanel1.add(playerLevels[0][2]);
		radioPanel1.add(playerLevels[0][3]);
		topEPane.add(radioPanel1);
		
		JPanel radioPanel2 = new JPanel();
		radioPanel2.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),"Player two"));
		radioPanel2.setLayout(new GridLayout(4,1));
		
		radioPanel2.add(playerLevels[1][0]);
		radioPanel2.add(playerLevels[1][1]);
		radioPanel2.add(playerLevels[1][2]);
		radioPanel2.add(playerLevels[1][3]);
		
		botEPane.add(radioPanel2);

		try {
			
			// MaskFormatter accepts one digit, a dot and one digit, and its values are strings,
			// hence the string concatenation here and the String casts when reading. Its
			// constructor can throw ParseException, which is why this block is wrapped in try.
			p1lambda = new JFormattedTextField(new MaskFormatter("#.#"));
			p1lambda.addActionListener(this);
			p1lambda.addFocusListener(this);
			p2lambda = new JFormattedTextField(new MaskFormatter("#.#"));
			p1lambda.setColumns(2);
			p2lambda.setColumns(2);
			p1lambda.setValue(""+gameView.p1.getLearningSpeed());
			p2lambda.setValue(""+gameView.p2.getLearningSpeed());
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		// Put it all in one row
		JPanel tmpPanel = new JPanel(new FlowLayout());
		tmpPanel.add(new JLabel("Learning speed"));
		tmpPanel.add(p1lambda);		
		// The middle pane's five rows are player one's speed, Reset, Play round, Play game and
		// player two's speed, so each speed sits next to its player's radio panel.
		midEPane.add(tmpPanel);

		reset = new JButton("Reset");
		reset.setPreferredSize(new Dimension(100,20));
		reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads both fields' last committed values directly, without the clamping in
				// updateLambdas, then redraws.
				gameView.reset(Double.parseDouble((String)p1lambda.getValue()),Double.parseDouble((String)p2lambda.getValue()));				
				gameView.plotSituation();				
			}
		});
		JPanel p = new JPanel();
		p.add(reset);
		midEPane.add(p);

		p = new JPanel();
		playRound = new JButton("Play round");
		playRound.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Speeds are committed first so the round uses what is currently typed.
				updateLambdas();
				gameView.playRound();
			}
		});
		playRound.setPreferredSize(new Dimension(100,20));
		p.add(playRound);
		midEPane.add(p);

		p = new JPanel();
		playGame = new JButton("Play game");
		playGame.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Controls are locked and the first round is played at once. The timer takes over
				// only if that round does not end the game; otherwise the controls are unlocked
				// immediately.
				enableAll(false);
				updateLambdas();
				if (!gameView.playRound()){
					ticker.start();
				} else {
					enableAll(true);
				}
			}
		});
		playGame.setPreferredSize(new Dimension(100,20));
		p.add(playGame);
		midEPane.add(p);
		
		tmpPanel = new JPanel(new FlowLayout());
		tmpPanel.add(new JLabel("Learning speed"));
		tmpPanel.add(p2lambda);		
		midEPane.add(tmpPanel);
				
		add(eastPane,BorderLayout.CENTER);
		
		setVisible(true);
	}	

	public static void main(String[] args) {
		// Runs the applet inside an ordinary frame that exits on close; the width adds 150 pixels
		// for the control column and the height adds 30.
		JFrame containingFrame = new JFrame("Limited bidding");
		containingFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		LBFrame contentPane = new LBFrame();		
		containingFrame.add(contentPane);

		containingFrame.setSize(GameExample.width+150,GameExample.height+30);
		containingFrame.setResizable(false);
		
		containingFrame.setLocationRelativeTo(null);
		
		try {
			// Loads a classpath resource next to this class; any failure, including a missing
			// file, keeps the default icon.
			containingFrame.setIconImage(ImageIO.read(contentPane.getClass().getResource("token_small.png")));
		} catch (Exception exc) {
			// Icon not found.
		}
		
		containingFrame.setVisible(true);
	}

}
