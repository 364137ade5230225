package LanroTra;

public class PlayerToM2 extends PlayerToM1 {
	// Opponent player assuming ToM1
	PlayerToM1 opponentModelLevel1;

	// Predictions of the opponent's move per ToM level
	int[] predictions = new int[3];

	// Confidence in third level of strategic reasoning, based on own ToM 2 strategy
	protected double confidenceToM2 = 0.0;
	protected double maxc2 = 0.0;
	
	// Level of sophistication
	public int level = 2;
	
	// Constructor with forced number of tokens
	public PlayerToM2(int numberOfTokens) {
		super(numberOfTokens);

		opponentModelLevel1 = new PlayerToM1(nrTokens); // Opponents assumes that we play ToM1
		// With fixed initial confidence
		opponentModelLevel1.confidenceToM1 = 0.8;
	}
	
	// Constructor with default number of tokens
	public PlayerToM2() {
		this(DEFTOKENS);
	}
	
	// Sets learning speed in all models
	public void setLearningSpeed(double newLearningSpeed) {
		super.setLearningSpeed(newLearningSpeed);
		opponentModelLevel1.setLearningSpeed(newLearningSpeed);
	}

	// Sets discounting in all models
	public void setDiscounting(double newDiscounting) {
		super.setDiscounting(newDiscounting);
		opponentModelLevel1.setDiscounting(newDiscounting);
	}
	
	/**
	 * The ToM0 guess gets (1-c2)*c1 and the ToM1 guess c2; e.g. c1=0.5, c2=0.4 leaves 0.3 for the
	 * base prediction, 0.3 for predictions[0] and 0.4 for predictions[1].
	 */
	private double[] predictLookAhead(int ownTokens, int opponentTokens) {
		double[] prediction = predict(ownTokens,opponentTokens);

		for (int i = 0; i < nrTokens; i++)
			prediction[i] *= (1 - confidenceToM1) * (1 - confidenceToM2);
		
		// Distribute remaining confidence for further predictions
		prediction[predictions[0]] += (1 - confidenceToM2) * confidenceToM1;
		prediction[predictions[1]] += confidenceToM2;

		// maxc2 only records the highest confidenceToM2 seen, for display in toString.
		if (maxc2 < confidenceToM2) maxc2 = confidenceToM2;
		return prediction;
	}

	public double predictValueLookAhead(int ownTokens, int opponentTokens, int choice)
	{
		double predictedValue = 0.0;
		if((ownTokens & choice) < 0) 
		{
			System.out.print(ownTokens + " ");
			return -nrTokens;
		}

		double[] prediction = predictLookAhead(ownTokens, opponentTokens);
		for (int i = 0; i < nrTokens; i++) {
            if ((opponentTokens & powersof2[i]) > 0) 
            {
		    	predictedValue += prediction[i] * sign(choice-i);

				// We also need to recurse through possible moves
		    	// for both players in next round.
		    	
		    	int k = 0;
		    	double tmpValue = 0.0;
		    	double tmpMax = -100.0;
		    	for (int j = 0; j < nrTokens; j++) {
		    		if (j != choice && (ownTokens & powersof2[j]) > 0) {	// For our current quality, for each of our possible next moves
		    			double tmpCur = predictValue(ownTokens - powersof2[choice], opponentTokens - powersof2[i], j); // Assuming one fixed move, check every possible reply.
	    				tmpValue += tmpCur;
		    			if (tmpCur > tmpMax) tmpMax = tmpCur;
		    			k++;
		    		}
		    	}
		    	// And then we want to select the move for next iteration with higest value.
		    	if (k > 0) { 
		    		predictedValue += getDiscounting() * prediction[i] * tmpMax;			// Max
		    	}
            }
		}
		return predictedValue;
	}

	public int decide(int ownTokens, int opponentTokens) {
		double[] tokenScores = new double[nrTokens];

		// Predict the opponent to start with, using M0
		predictions[0] = opponentModel.decide(opponentTokens, ownTokens);
		// Keeps the inherited ToM1 confidence update in super.update scoring this same guess.
		predictionToM1 = predictions[0];
		// Swapped arguments make the level-1 model reason as the opponent, who assumes we play
		// ToM0.
		predictions[1] = opponentModelLevel1.decide(opponentTokens, ownTokens);

		int choice = 0;
		for (int i = 0;i<nrTokens;i++) {
			tokenScores[i] = -nrTokens-1;
			if ((ownTokens & powersof2[i]) > 0) 
			{
				double predictedValue = predictValueLookAhead(ownTokens, opponentTokens, i);

				tokenScores[i] = predictedValue;

				if (tokenScores[i] > tokenScores[choice])
					choice = i;
			}
		}
		
		return choice;
	}
	
	// Updates both models
	public void update(int ownTokens, int opponentTokens, int ownChoice, int opponentChoice) {
		// The superclass update also refreshes the ToM0 opponent model and confidenceToM1 before
		// the level-2 state is adjusted.
		super.update(ownTokens, opponentTokens, ownChoice, opponentChoice);

		opponentModelLevel1.update(opponentTokens, ownTokens, opponentChoice, ownChoice);
		// Reset after every update so the opponent is always modelled with the same fixed
		// confidence rather than a learned one.
		opponentModelLevel1.confidenceToM1 = 0.8;

		// Update own models
		// Updates the confidences in predicting the opponents move
		if (predictions[0] != predictions[1]) {
			double rescaling = getLearningSpeed();
			confidenceToM2 *= 1 - rescaling;					// Reduce confidence in ToM2, and
			if (predictions[1] == opponentChoice) confidenceToM2 += rescaling;	// Increase confidence in ToM2, if correct
		}
		
		if (verbose) System.out.format("%.3f (" + predictions[0] + (opponentChoice == predictions[0] ? "!" : ".") + ") %.3f (" + predictions[1] + (opponentChoice == predictions[1] ? "!" : ".") + ")\n", confidenceToM1, confidenceToM2);
	}

	public String getConfidence() {
		return confidenceToM1 + "\t" + confidenceToM2;
	}
	/** Identifies with ToM level, discount factor, and learning speed. */
	public String toString() {
		return "ToM 2, d=" + getDiscounting() + ", l=" + getLearningSpeed() + ", c1=" + String.format("%.3f", confidenceToM1) + ", c2=" + String.format("%.3f", confidenceToM2) + " (" + String.format("%.3f", maxc2) + ")";
	}

}
