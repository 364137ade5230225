/*
 * Models an opponent in a token game where each hand is a bit mask of tokens still held and each
 * step removes one token from each side. For every pair of hands it stores a weight for each token
 * the opponent might play. update shifts weight toward the token actually played, and predict
 * renormalises over the tokens the opponent still holds. predictValue searches the remaining steps
 * recursively to score an option, and decide compares those scores.
 */
package LanroTra;

public class Player {
	protected static int DEFTOKENS = 5;
	/**
	 * Token i is in a hand when bit i is set; nrTokens must stay below 12 so that
	 * powersof2[nrTokens] exists.
	 */
	static int[] powersof2 = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024,
			2048 };
	public int level = 0;
	private double discounting = 1.00;
	private double learningSpeed = 0.50;	
	protected int nrTokens = DEFTOKENS;
	/**
	 * Indexed [own hand][opponent hand][token]; each row starts as random weights in 1..41 divided
	 * by their sum.
	 */
	double[][][] playerModel;
	public boolean verbose = false;

	public Player(int numberOfTokens) {
		int i, j,k;
		double dTotal;
		int iSize;

		nrTokens = numberOfTokens;

		iSize = powersof2[nrTokens];
		playerModel = new double[iSize][iSize][nrTokens];

		for (i = 0; i < iSize; i++) {
			for (j = 0; j < iSize; j++) {
				dTotal = 0;
				for (k = 0; k < nrTokens; k++) {
					playerModel[i][j][k] = Math.random() * 40 + 1;
					dTotal += playerModel[i][j][k];
				}
				for (k = 0; k < nrTokens; k++) {
					playerModel[i][j][k] /= dTotal;
				}
			}
		}
	}

	public Player() {
		this(DEFTOKENS);
	}

	public void setParameters(double learnEffect, double timeEffect) {
		learningSpeed = learnEffect;
		discounting = timeEffect;
	}

	/**
	 * Example: opponent hand 5 (binary 101) with weights 0.2, 0.3, 0.5 gives 0.2/0.7, 0, 0.5/0.7.
	 */
	protected double[] predict(int ownTokens, int opponentTokens) {
		double[] totals = playerModel[ownTokens][opponentTokens];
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
	 * Scales the row to sum to |1 - learningSpeed| and then adds learningSpeed to the opponent's
	 * choice, so for speeds in 0..1 the row sums to 1 again. With speed 0.5, weights 0.2, 0.8 and
	 * choice 0 become 0.6, 0.4. The NaN guard covers 0/0, which happens when the speed is 1 and
	 * the row sums to zero.
	 */
	public void update(int ownTokens, int opponentTokens, int ownChoice,
			int opponentChoice) {
		double dTotal = 0;
		int k;

		for (k = 0; k < nrTokens; k++) {
			dTotal += playerModel[ownTokens][opponentTokens][k];
		}
		dTotal = Math.abs(1-learningSpeed) / dTotal;
		if (Double.isNaN(dTotal))
			dTotal = 0;
		for (k = 0; k < nrTokens; k++) {
			playerModel[ownTokens][opponentTokens][k] *= dTotal;
		}
		playerModel[ownTokens][opponentTokens][opponentChoice] += learningSpeed;
	}

	/**
	 * For each token i the opponent may play, adds +1, -1 or 0, as choice is above, below or equal
	 * to i, weighted by i's probability. If tokens remain, it also adds the discounted best score
	 * among this player's next tokens once both tokens are removed. The number of calls multiplies
	 * at each level by the tokens left on both sides.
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
						if (tmpCur > tmpMax)
							tmpMax = tmpCur;

						k++;
					}
				}

				if (k > 0) {
					predictedValue += discounting * prediction[i] * tmpMax;
				}
			}
		}
		return predictedValue;
	}
	
	/**
	 * Ties go to the higher token. Unheld tokens score -nrTokens-1, which is below any held score
	 * while discounting is at most 1, so the start value 0 is overtaken when token 0 is not held.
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
	
	public String getConfidence () {
		return "";
	}
	public String toString() {
		return "ToM 0, d="+getDiscounting() + ", l="+getLearningSpeed();
	}
	
}
