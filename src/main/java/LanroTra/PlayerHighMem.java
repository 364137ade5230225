/*
 * Extends the opponent model by also conditioning on what happened the last time the same pair of
 * hands arose. Each state remembers both sides' last tokens there, and prediction and learning use
 * the row those two tokens select. update learns into the current row and then records the new
 * tokens, so the next visit to that state reads a different row. The fields hide Player's fields
 * of the same names: the implicit super() call first builds Player's own model, but the methods
 * overridden here use only this class's copies.
 */
package LanroTra;

public class PlayerHighMem extends Player {
	protected static int DEFTOKENS = 5;
	static int[] powersof2 = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048 };
	/**
	 * Which hidden field is read depends on the reference's static type: level reads 0 through a
	 * Player reference and 10 through this type.
	 */
	public int level = 10;
	private double discounting = 0.30;
	private double learningSpeed = 0.50;	
	protected int nrTokens = DEFTOKENS;
	/**
	 * Indexed [own hand][opponent hand]: the last token each side played in that state, seeded at
	 * random.
	 */
	int[][] lastOpponentToken;
	int[][] lastOwnToken;
	int[] lastOwnTokenRound;
	/**
	 * Indexed [own hand][opponent hand][own last token][opponent last token][token]; each
	 * innermost row is normalised to sum to 1.
	 */
	double[][][][][] playerModel;
	public boolean verbose = false;

	public PlayerHighMem(int numberOfTokens) {
		int i, j,k,l,m;
		double dTotal;
		int iSize;

		nrTokens = numberOfTokens;

		iSize = powersof2[nrTokens];
		// Memory grows as 4^n * n^3 doubles; the default of 5 tokens gives 128000 entries.
		playerModel = new double[iSize][iSize][nrTokens][nrTokens][nrTokens];
		lastOpponentToken = new int[iSize][iSize];
		lastOwnToken = new int[iSize][iSize];

		for (i = 0; i < iSize; i++) {
			for (j = 0; j < iSize; j++) {
				// Random opponent token?
				k = (int)(Math.random() * nrTokens);
				// Rerolls until the token is in the opponent's hand; for the empty hand 0, any
				// token is accepted, which keeps the loop from running forever.
				while (j > 0 && (powersof2[k] & j)<=0 ) {
					 k = (int)(Math.random() * nrTokens);
				}
				lastOpponentToken[i][j] = k;

				// Random player token?
				k = (int)(Math.random() * nrTokens);
				while (i > 0 && (powersof2[k] & i)<=0 ) {
					 k = (int)(Math.random() * nrTokens);
				}
				lastOwnToken[i][j] = k;
				
				// Now default player models
				for (l = 0; l < nrTokens; l++) {
					for (m = 0; m < nrTokens; m++) {
						dTotal = 0;
						for (k = 0; k < nrTokens; k++) {
							playerModel[i][j][l][m][k] = Math.random() * 40 + 1;
							dTotal += playerModel[i][j][l][m][k];
						}
						for (k = 0; k < nrTokens; k++) {
							playerModel[i][j][l][m][k] /= dTotal;
						}
					}	
				}
			}
		}
	}

	public PlayerHighMem() {
		this(DEFTOKENS);
	}

	public void setParameters(double learnEffect, double timeEffect) {
		learningSpeed = learnEffect;
		discounting = timeEffect;
	}

	protected double[] predict(int ownTokens, int opponentTokens) {
		// The same normalisation as Player.predict, over the row chosen by this state's recorded
		// last tokens, so the later states that predictValue reaches use their own recorded
		// tokens.
		double[] totals = playerModel[ownTokens][opponentTokens][lastOwnToken[ownTokens][opponentTokens]][lastOpponentToken[ownTokens][opponentTokens]];
		double[] retVal = new double[nrTokens];
		double dTotal = 0;
		int i;
		for (i = 0; i < nrTokens; i++) {
			if ((opponentTokens & powersof2[i]) > 0) {
				dTotal += totals[i];
			}
		}
		for (i = 0; i < nrTokens; i++) {
			retVal[i] = 0;
			if ((opponentTokens & powersof2[i]) > 0) {
				retVal[i] = totals[i] / dTotal;
			}
		}
		return retVal;
	}
	
	public void setLearningSpeed(double newLearningSpeed) {
		learningSpeed = newLearningSpeed;
	}

	public void setDiscounting(double newDiscounting) {
		discounting = newDiscounting;
	}
	
	public double getLearningSpeed() {
		return learningSpeed;
	}
	
	public double getDiscounting() {
		return discounting;
	}

	protected static int sign(int nr) {
		if (nr > 0)
			return 1;
		if (nr < 0)
			return -1;
		return 0;
	}

	/**
	 * The same update as Player.update, applied to the current row. Recording the tokens
	 * afterwards matters, because recording them first would send the learning to the row for the
	 * next visit.
	 */
	public void update(int ownTokens, int opponentTokens, int ownChoice,
			int opponentChoice) {
		double dTotal = 0;
		int k;

		for (k = 0; k < nrTokens; k++) {
			dTotal += playerModel[ownTokens][opponentTokens][lastOwnToken[ownTokens][opponentTokens]][lastOpponentToken[ownTokens][opponentTokens]][k];
		}
		dTotal = Math.abs(1-learningSpeed) / dTotal;
		if (Double.isNaN(dTotal)) dTotal = 0;
		for (k = 0; k < nrTokens; k++) {
			playerModel[ownTokens][opponentTokens][lastOwnToken[ownTokens][opponentTokens]][lastOpponentToken[ownTokens][opponentTokens]][k] *= dTotal;
		}
		playerModel[ownTokens][opponentTokens][lastOwnToken[ownTokens][opponentTokens]][lastOpponentToken[ownTokens][opponentTokens]][opponentChoice] += learningSpeed;
		
		// Remember the tokens used in this situation
		lastOpponentToken[ownTokens][opponentTokens]		= opponentChoice;
		lastOwnToken[ownTokens][opponentTokens]				= ownChoice;
	}

	/**
	 * Identical to Player.predictValue except that it uses this class's predict and discounting,
	 * which defaults to 0.30 here rather than 1.00.
	 */
	public double predictValue(int ownTokens, int opponentTokens, int choice) {
		double predictedValue = 0;

		if ((ownTokens & choice) < 0) {
			System.out.print(ownTokens + " ");
			return -nrTokens;
		}
		
		double[] prediction = predict(ownTokens, opponentTokens);
		
		for (int i = 0; i < nrTokens; i++) {
			if ((opponentTokens & powersof2[i]) > 0) { 
				predictedValue += prediction[i] * sign(choice - i);

				int k = 0;
				double tmpValue = 0;
				double tmpMax = -100.0;
				for (int j = 0; j < nrTokens; j++) {
					if (j != choice && (ownTokens & powersof2[j]) > 0) {
						double tmpCur = predictValue(ownTokens - powersof2[choice],
								opponentTokens - powersof2[i], j);
						tmpValue += tmpCur;
						if (tmpCur > tmpMax) tmpMax = tmpCur;

						k++;
					}
				}
	
				if (k > 0) predictedValue += discounting * prediction[i] * tmpMax;
			}
		}
		return predictedValue;
	}
	
	/**
	 * The same rule as Player.decide: the highest score wins and ties go to the higher token.
	 */
	public int decide(int ownTokens, int opponentTokens) {
		double[] tokenScores = new double[nrTokens];
		int i, j;
		double[] prediction = predict(ownTokens, opponentTokens);
		// Because we must make a decision
		int choice = 0;

		for (i = 0; i < nrTokens; i++) {
			tokenScores[i] = -nrTokens-1;
			if ((ownTokens & powersof2[i]) > 0) {
				double predictedValue = predictValue(ownTokens,opponentTokens,i);
				
				tokenScores[i] = predictedValue;
				if (tokenScores[i] >= tokenScores[choice]) {
					choice = i;
				}
			}
		}

		if (verbose) {
			System.out.println(ownTokens + " <-> " + opponentTokens);
			for (j = 0; j < nrTokens; j++) {
				System.out.print(j + ": " + String.format("%7.5f",prediction[j]) + " ");
			}
			System.out.println();
			for (j = 0; j < nrTokens; j++) {
				System.out.print(String.format("%10.5f",tokenScores[j]) + " ");
			}
			System.out.println();
			System.out.println();
		}
		return choice;		
	}
	
	/**
	 * super.toString calls getDiscounting and getLearningSpeed, which resolve to this class's
	 * overrides, so the values shown are this player's.
	 */
	public String toString() {
		return super.toString()+" high memory";
	}

}
