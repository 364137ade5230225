package LanroTra;

/** Models the ToM1 strategy. */
public class PlayerToM1 extends Player {

	// Opponent player assuming ToM0
	Player opponentModel;

	// Confidence in prediction of opponent, based on own ToM strategy
	protected double confidenceToM1 = 0.0;
	protected int predictionToM1;

	// Level of sophistication, determined by what opponents model is used
	public int level = 1;

	// Constructor with forced number of tokens
	public PlayerToM1(int numberOfTokens) {
		super(numberOfTokens);

		// Opponents assumes that we play ToM0
		opponentModel = new Player(nrTokens);
	}

	// Constructor with default number of tokens
	public PlayerToM1() {
		this(DEFTOKENS);
	}

	public void update(int ownTokens, int opponentTokens, int ownChoice, int opponentChoice) {
		super.update(ownTokens, opponentTokens, ownChoice, opponentChoice);
		// Updates the opponents model from the opponent's point of view.
		opponentModel.update(opponentTokens, ownTokens, opponentChoice, ownChoice);

		// Updates the confidences in predicting the opponents move
		if(powersof2[opponentChoice] != opponentTokens) {
			// If the choice is not among remaining tokens of opponent, we get new information.
			confidenceToM1 *= 1 - getLearningSpeed();	// Reduces confidence in previous prediction
			if (predictionToM1 == opponentChoice)
				confidenceToM1 += getLearningSpeed();			// Increases confidence in previous prediction, if correctly guessed.
		}
		if (verbose) System.out.format("%.3f (" + predictionToM1 + (opponentChoice == predictionToM1 ? "!" : ".") + ")\n", confidenceToM1);
	}
	
	/** Sets the learning speed of self and opponents model. */
	public void setLearningSpeed(double newLearningSpeed) {
		super.setLearningSpeed(newLearningSpeed);
		opponentModel.setLearningSpeed(newLearningSpeed);
	}

	/** Sets the discount factor of self and opponents model. */
	public void setDiscounting(double newDiscounting) {
		super.setDiscounting(newDiscounting);
		opponentModel.setDiscounting(newDiscounting);
	}
	
	/** Sets the learning speed and discount factor of self and opponents model. */
	public void setParameters(double learnEffect, double timeEffect) {
		super.setParameters(learnEffect, timeEffect);
		opponentModel.setParameters(learnEffect, timeEffect);
	}

	/**
	 * Expected value of playing choice: the immediate win/loss sign against each token the
	 * opponent still holds, weighted by its predicted probability, plus the discounted best value
	 * of the next round.
	 */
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
		    			// Only the best follow-up move counts; tmpValue is summed but the value
		    			// uses tmpMax, so the -100.0 start must stay below any reachable
		    			// predictValue result.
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
	
	/**
	 * Blends the base prediction with the ToM0 model's guess: each entry is scaled by (1-c1) and
	 * c1 is added to the guessed token, so a distribution summing to 1 still sums to 1.
	 */
	private double[] predictLookAhead(int ownTokens, int opponentTokens) {
		double[] prediction = predict(ownTokens,opponentTokens);
		for (int i = 0; i < nrTokens; i++) 
			prediction[i] *= 1 - confidenceToM1;
		
		// Predict the opponent to start with, using M0
		int i = opponentModel.decide(opponentTokens, ownTokens);
		// Stored so that update can check whether this guess matched the opponent's actual choice.
		predictionToM1 = i;
		prediction[i] += confidenceToM1;

		return prediction;
	}

	public int decide(int ownTokens, int opponentTokens) {
		double[] tokenScores = new double[nrTokens];

		int choice = 0;
		for (int i = 0;i<nrTokens;i++) {
			// Start below any reachable score so an unavailable token is never picked over a held
			// one.
			tokenScores[i] = -nrTokens-1;
			if ((ownTokens & powersof2[i]) > 0) 
			{
				double predictedValue = predictValueLookAhead(ownTokens, opponentTokens, i);

				tokenScores[i] = predictedValue;

				// Strict comparison keeps the lowest index on ties; if token 0 is not held, choice
				// only moves once a held token beats its -nrTokens-1 score.
				if (tokenScores[i] > tokenScores[choice])
					choice = i;
			}
		}
		
		return choice;
	}
	
	public String getConfidence() {
		return "" + confidenceToM1;
	}
	
	/** Identifies with ToM level, discount factor, and learning speed. */
	public String toString() {
		return "ToM 1, d=" + getDiscounting() + ", l=" + getLearningSpeed() + ", c1=" + String.format("%.3f", confidenceToM1);
	}
}
