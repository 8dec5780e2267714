/*
 * Runs a beat-driven performer. update reads timed steps from the static pattern array and turns
 * them into states that play keyed animations, spawn actors or launch a ball along a row of
 * Targets. tick moves the ball, walks each state's chain of animations, applies the current move
 * and steps the animation; releaseKey clears acting once repeats run out, and the next tick picks
 * the follow-up key. offsetX and offsetY shift the position getX and getY report.
 */
import javax.microedition.lcdui.Graphics;

public final class Gameplay extends Actor
{
	public static int[] pattern;
	public static int patternPos;
	public static int patternEnd;
	public static int patternBase;
	public static int segmentLength;
	public static int lastBeat = 0;
	public boolean autoPlay = false;
	public static int roundCount = 0;
	private Sprite ball = null;
	public boolean acting = false;
	private int action = 0;
	private int repeatsLeft = 1;
	private int offsetX;
	private int offsetY;
	public int state = 0;
	private int moveType;
	private boolean moveDone;
	public static final int[] MOVE_ACTIONS = { 2, 5, 6 };
	public int slowdown;
	public int cooldown;
	public int note;
	public int hit;
	public int container;
	private int ballState = 0;
	private int ballKind = 0;
	private int ballX;
	private int ballRow;
	private static int[] rowPositions = Layout.rowY;
	private int delay = 0;
	private boolean delayPending = false;

	public Gameplay(int[] config, int x, int y)
	{
		init(config, x, y);
		roundCount = 0;
		try
		{
			ball = new Sprite(AnimLoader.load("/ball", false, ResourceContext.current()), 0, 0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		offsetX = -78;
		offsetY = -40;
	}

	public final void begin(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
		roundCount = 0;
		// ballState 1 hides the ball; paint and moveBall act only while it is 0.
		ballState = 1;
		offsetX = -78;
		offsetY = -40;
		changeState(0);
		delayPending = false;
	}

	/**
	 * Key 8 plays three times. Each animation end calls releaseKey, which replays the same animation
	 * until repeatsLeft reaches zero.
	 */
	public final void pressKey(int key)
	{
		anim.setAnimation(key);
		// A negative loopTarget makes the animation end on its last frame instead of looping.
		anim.loopTarget = -1;
		repeatsLeft = 1;
		if (8 == key)
		{
			repeatsLeft = 3;
		}
		action = key;
		acting = true;
	}

	public final int getX()
	{
		return super.getX() + offsetX;
	}

	public final int getY()
	{
		return super.getY() + offsetY;
	}

	public final boolean isActive()
	{
		return acting;
	}

	public final void releaseKey()
	{
		repeatsLeft -= 1;
		if (repeatsLeft <= 0)
		{
			acting = false;
			return;
		}
		anim.setAnimation(action);
	}

	// picks one of the eight pattern segments at random
	private void nextSegment()
	{
		int segment = Rand.range(0, 7);
		// Example: patternBase 40, segmentLength 20 and segment 3 give patternPos 100 and
		// patternEnd 120.
		patternPos = patternBase + segment * segmentLength;
		patternEnd = patternPos + segmentLength;
		roundCount += 1;
		if (this.autoPlay) {
			// Every second segment while progress is above half the goal, or every third
			// otherwise, the next step waits 140 extra beats.
			if (((getProgress() > getGoal() / 2) && (roundCount == 2)) || ((getProgress() <= getGoal() / 2) && (roundCount == 3))) {
				lastBeat += 140;
				roundCount = 0;
			}
		}
	}

	private void setMove(int moveType)
	{
		this.moveType = moveType;
		moveDone = false;
	}

	public final void changeState(int state)
	{
		int key = 0;
		// During state 1 only the move to state 4 is accepted.
		if ((this.state == 1) && (state != 4)) {
			return;
		}
		if(state == 0)
		{
			key = 4;
		}
		else if(state == 1)
		{
			key = 7;
		}
		else if(state == 2)
		{
			key = 4;
		} else if(state == 3) {
			key = 2;
		}
		if(state == 3)
		{
			// Each container step is 36 pixels: container 1 gives offsetY -112, container 3 gives
			// -40, container 5 gives 32.
			offsetY = -40 - ((3 - container) * 36);
		}
		else
		{
			offsetY = -40;
		}
		// State 4 has no key, so the current animation keeps playing.
		if(key != 0)
		{
			pressKey(key);
		}
		this.state = state;
	}

	public final int getState()
	{
		return state;
	}

	public final void checkHit(int x, int y, int[] box)
	{
		if ((this.state == 1) || (this.state == 4)) {
			return;
		}
		if (isHitWindow()) {
			strike(x);
		}
	}

	public final void restart()
	{
		// Restarts the actors in layers 0 to 4, then plays key 7; tick enters state 4 once it
		// finishes.
		for (int k = 0; k < 5; k++) {
			Actor actor = Actor.firstInLayer(k);
			while (actor != null) {
				actor.restart();
				actor = actor.next;
			}
		}
		changeState(1);
	}

	private void launchBall(int row)
	{
		ballKind = Rand.range(0, 2);
		ballState = 0;
		ballX = 162;
		ballRow = row;
		ball.setAnimation(ballKind);

		ball.posX = ballX;
		ball.posY = rowPositions[ballRow];
	}

	public final void catchBall(int row, int kind)
	{
		// Kind 0 is caught on any row, other kinds only on a matching row.
		if (ballKind == kind)
		{
			if (kind == 0)
			{
				ballState = 1;
				return;
			}
			if (ballRow == row)
			{
				ballState = 1;
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (ballState == 0)
		{
			ball.posX = ballX;
			ball.posY = rowPositions[ballRow];
			ball.draw(g);
		}
	}

	private void moveBall()
	{
		if (ballState == 0)
		{
			ballX -= 2;
			Target targets[] = Target.getRow(ballRow);
			// column of the 26 pixel wide cell under the ball
			int column = (ballX - 3 + 13) / 26;
			// Example: ballX 162 gives (162 + 10) / 26 = 6; the clamps keep the index within nine
			// columns.
			if (column < 0) {
				column = 0;
			}
			if (column > 8) {
				column = 8;
			}
			if (targets[column] != null) {
				targets[column].hit();
			}
			// ballKind -1 matches no kind in catchBall once the ball has left.
			if (ballX < -30)
			{
				ballState = 1;
				ballKind = -1;
			}
			ball.advance();
		}
	}

	private void performMove(int row)
	{
		switch (moveType)
		{
			case 0: 
				// moveDone limits spawning to once per setMove while frame 8 lasts several ticks.
				if ((acting) && (anim.frame == 8) && (!moveDone))
				{
					for (int k = 0; k < hit; k++) {
						Actor.spawn(Game.spawnTypes[note], 162, row);
					}
					moveDone = true;
					return;
				}
				break;
			case 1: 
				// Runs only while action is 5, so the ball launches on the tick that animation
				// ends, before tick replaces it with key 1.
				if (!acting) {
					launchBall(row);
					return;
				}
				break;
			case 2: 
				if (acting) {
					int[] anchor = anim.findAnchor(0);
					if (anchor != null)
					{
						// The anchor's left edge, in 26 pixel cells offset by 3, picks the first
						// column; every Target from there to column 8 is hit.
						int basis = (anim.getBaseX() + anchor[0] - 3) / 26;
						Target targets[] = Target.getRow(row);
						for (int j = basis; j < 9; j++)
						{
							if (targets[j] != null)
							{
								targets[j].hit();
							}
						}
					}
				}
				break;
			default: 
				break;
		}
	}

	private boolean isHitWindow()
	{
		// Open outside state 0 while key 8 or 5 plays.
		if ((state != 0) && ((action == 8) || (action == 5))) {
			return true;
		}
		return false;
	}

	public final int getHitLeft()
	{
		int[] anchor = anim.findAnchor(0);
		if ((anchor != null) && (isHitWindow())) {
			return baseX + anchor[0];
		}
		return 0;
	}

	public final int getHitRight()
	{
		int[] anchor = anim.findAnchor(0);
		if ((anchor != null) && (isHitWindow())) {
			return baseX + anchor[0] + anchor[2];
		}
		return 0;
	}

	public final void tick()
	{
		if (enabled)
		{
			moveBall();
			// During cooldown the ball still moves but state and animation stay frozen.
			if (cooldown > 0)
			{
				cooldown -= 1;
				return;
			}
			if (slowdown > 0)
			{
				slowdown -= 1;
				// From 4 the work runs at 3 and 1 and is skipped at 2 and 0.
				if (slowdown % 2 == 0)
				{
					return;
				}
			}
			switch (state)
			{ 
				case 0: 
					// Each finished key starts the next: 4, then 8, then 3, then 1, after which
					// nothing follows.
					if (!acting)
					{
						if (action == 4) {
							pressKey(8);
						} else if (action == 8) {
							pressKey(3);
						} else if (action == 3) {
							pressKey(1);
						}
					}
					break;
				case 1: 
					if (!acting)
					{
						changeState(4);
					}
					break;
				case 2: 
					// performMove runs before the idle check so a move ending this tick still acts
					// before the next key.
					if (action == MOVE_ACTIONS[moveType]) {
						performMove(container);
					}
					if (!acting)
					{
						if (action == 4) {
							pressKey(8);
						} else if (action == 8) {
							pressKey(3);
						} else if (action == 3)
						{
							// The move plays at the container height; the closing key 1 drops back
							// to -40.
							offsetY = -40 - ((3 - container) * 36);
							pressKey(MOVE_ACTIONS[moveType]);
						}
						else if (action == MOVE_ACTIONS[moveType])
						{
							offsetY = -40;
							pressKey(1);
						}
					}
					break;
				case 3: 
					if (action == MOVE_ACTIONS[moveType]) {
						performMove(container);
					}
					if (!acting)
					{
						offsetY = -40 - ((3 - container) * 36);
						pressKey(1);
					}
					break;
				default: 
					break;
			}
			anim.advance();
		}
	}

	private void scheduleDelay()
	{
		delayPending = true;
		delay = 20;
	}

	private void updateDelay()
	{
		if (delayPending)
		{
			// Postfix decrement: from 20 the test fails 20 times and passes on the 21st call,
			// starting a ball move.
			if (delay-- <= 0)
			{
				Rand.range(0, 100);
				
				setMove(1);
				
				container = Rand.range(0, 5);
				changeState(2);
				delayPending = false;
				return;
			}
		}
	}

	public final void update(int beat)
	{   
		if (beat >= Game.startBeats[0])
		{
			// Entries before patternBase form the opening run before random segments begin.
			if (beat == Game.startBeats[0])
			{
				lastBeat = beat;
				patternPos = 0;
				patternEnd = patternBase;
			}
			else
			{
				// A step fires when exactly pattern[patternPos] beats have passed since the last
				// one.
				if (beat - lastBeat == pattern[patternPos])
				{
					
					if (patternPos < patternEnd)
					{
						lastBeat = beat;
						// a zero entry is a single rest step, otherwise the step carries note and hit count
						int step = pattern[patternPos + 1];
						if (step == 0)
						{
							if (this.autoPlay) {
								setMove(1);
								container = Rand.range(0, 5);
								changeState(2);
								// lastBeat moves 140 beats ahead, so the next step waits that much
								// longer.
								lastBeat += 140;
							}
							step = 1;
						}
						else
						{
							note = pattern[patternPos + 2];
							hit = pattern[patternPos + 3];
							container = Rand.range(0, 5);
							setMove(0);
							changeState(3);
						}
						// Each entry takes 2 + step * 2 ints, so a step of 1 or a rest uses four;
						// only landing exactly on patternEnd picks a new segment and schedules the
						// delayed ball move.
						if (patternPos + 2 + step * 2 == patternEnd) {
							nextSegment();
							scheduleDelay();
						} else {
							patternPos += 2 + step * 2;
						}
					}
				}
			}
		}
		// A delayed move can change state before tick acts in the same call.
		updateDelay();
		tick();
		Game.refresh(false);
	}

	public final void onRelease()
	{
		// In autoPlay, reaching state 4 ends the game.
		if ((this.autoPlay) && (this.state == 4)) {
			Game.finish(true, false);
		}
	}
}
