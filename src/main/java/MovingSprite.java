/**
 * Drives one enemy sprite as a state machine that steps once per update call. update advances the
 * current state's animation and picks the next state, setState switches states, and draw renders
 * frame of animations[state] at posX/posY plus the screen offsets. When idle or walking, the
 * sprite wanders left and right in 20-pixel steps between two horizontal bounds, choosing moves
 * from a random roll. No branch in update enters the windup or hurt state; those begin when
 * setState is called with them. Windup then leads to strike, and hurt takes game.crabsCleared off
 * hp and can lead to dying and then to the none state.
 */
public class MovingSprite
{
	/**
	 * Centre point of the sprite relative to the screen offsets. posX only changes by 20 at the
	 * end of a walk cycle and is turned back at 28 and 212.
	 */
	short		posX;
	short		posY;
	/**
	 * Hit points. The compound subtraction in the hurt state narrows to byte, so a result outside
	 * -128..127 wraps.
	 */
	byte		hp;
	byte		maxHp;
	short		attackInterval;
	short		attackCost;
	byte		frame;
	byte		tick;
	/**
	 * Index into animations for states 0 to 6. The value -1 means the sprite is gone: draw returns
	 * early and update falls to its default case.
	 */
	byte		state;
	final byte	stateNone	= -1;
	final byte	stateIdle	= 0;
	final byte	stateRight	= 1;
	final byte	stateLeft	= 2;
	final byte	stateWindup	= 3;
	final byte	stateStrike	= 4;
	final byte	stateHurt	= 5;
	final byte	stateDying	= 6;
	/**
	 * Layer passed to the renderer. Death effects are placed one layer above it.
	 */
	int			depth		= 101;
	/**
	 * Random or forced value compared against 40 and 80. Below 40 picks left, 40 to 79 picks
	 * right, and anything higher picks idle.
	 */
	byte		roll;
	int			attackClock	= 0;
	/**
	 * Three image groups. The first value of every frameRects row is 0, 1 or 2, matching these
	 * entries.
	 */
	final int[][]	imageIds		= new int[][] { { 26 }, { 27 }, { 7 } };
	GameScreen			game;
	/**
	 * 41 rows, each starting with an image group followed by four values. Some rows carry a sixth
	 * value of 4.
	 */
	short[][]	frameRects	= new short[][]
								{
			{ 2, 71, 56, 9, 16 },
			{ 2, 59, 57, 11, 14 },
			{ 2, 62, 33, 12, 7 },
			{ 2, 48, 33, 12, 7 },
			{ 2, 89, 38, 9, 16 },
			{ 2, 0, 24, 41, 19 },
			{ 2, 47, 0, 15, 9 },
			{ 2, 0, 0, 29, 23 },
			{ 2, 77, 38, 10, 15 },
			{ 2, 75, 23, 11, 11 },
			{ 2, 80, 0, 29, 22 },
			{ 2, 0, 98, 24, 21 },
			{ 2, 86, 119, 21, 20 },
			{ 2, 83, 82, 24, 20 },
			{ 2, 43, 72, 29, 16 },
			{ 2, 88, 143, 25, 18 },
			{ 2, 83, 102, 24, 17 },
			{ 2, 26, 107, 18, 23 },
			{ 2, 43, 88, 30, 19 },
			{ 2, 43, 88, 30, 19, 4 },
			{ 2, 43, 72, 29, 16, 4 },
			{ 2, 0, 77, 41, 20 },
			{ 2, 57, 0, 5, 8 },
			{ 2, 66, 0, 4, 8 },
			{ 2, 0, 6, 14, 17, 4 },
			{ 2, 0, 6, 14, 17 },
			{ 2, 62, 23, 11, 10 },
			{ 2, 88, 23, 11, 11 },
			{ 2, 93, 54, 22, 28 },
			{ 2, 52, 109, 14, 17 },
			{ 2, 52, 109, 14, 17, 4 },
			{ 0, 0, 0, 62, 52 },
			{ 0, 2, 53, 60, 60 },
			{ 0, 62, 3, 119, 110 },
			{ 2, 101, 26, 11, 11 },
			{ 2, 111, 0, 27, 26 },
			{ 1, 0, 0, 69, 75 },
			{ 1, 0, 75, 47, 41 },
			{ 2, 118, 55, 82, 66 },
			{ 2, 0, 134, 82, 66 },
			{ 2, 118, 134, 82, 66 }
								};
	/**
	 * One entry per state, indexed by state: idle 1 frame, right 4, left 4 (the right frames in
	 * reverse order), windup 21, strike 7, hurt 6, dying 1. Each frame row is laid out in groups
	 * of three, and the first value of each group stays within the 41 rows of frameRects.
	 */
	short[][][]	animations	= new short[][][]
								{
							new short[][]{
									{ 0, -16, -8, 0, -23, -8, 1, -33, -7, 2, -27, -15, 3, -20, -17, 2, 20, -16, 2, 15, -14, 3, 29, -16, 4, 34, -7, 5, 0, -16, 6, -6, -23, 7, -10, -30, 3, 24, -14, 8, 26, -6, 9, 18, -14, 10, 7, -7 }
							},
							new short[][]{
									{ 11, 24, -11, 12, -23, -12, 13, -26, -10, 5, 0, -16, 6, -6, -23, 7, -10, -31, 14, 24, -21, 9, 11, -8, 10, 0, -1 },
									{ 15, -23, -9, 16, -22, -20, 5, 4, -16, 6, -2, -23, 7, -6, -31, 17, 24, -12, 18, 28, -10, 9, 14, -8, 10, 3, -1 },
									{ 13, -15, -10, 12, -18, -12, 5, 8, -16, 14, 35, -21, 6, 2, -23, 7, -2, -31, 11, 29, -11, 9, 17, -8, 10, 6, -1 },
									{ 18, 39, -10, 16, -11, -20, 15, -16, -9, 5, 11, -16, 6, 5, -23, 7, 1, -31, 17, 31, -12, 9, 20, -8, 10, 9, -1 }
							},
							new short[][]{
									{ 18, 39, -10, 16, -11, -20, 15, -16, -9, 5, 11, -16, 6, 5, -23, 7, 1, -31, 17, 31, -12, 9, 20, -8, 10, 9, -1 },
									{ 13, -15, -10, 12, -18, -12, 5, 8, -16, 14, 35, -21, 6, 2, -23, 7, -2, -31, 11, 29, -11, 9, 17, -8, 10, 6, -1 },
									{ 15, -23, -9, 16, -22, -20, 5, 4, -16, 6, -2, -23, 7, -6, -31, 17, 24, -12, 18, 28, -10, 9, 14, -8, 10, 3, -1 },
									{ 11, 24, -11, 12, -23, -12, 13, -26, -10, 5, 0, -16, 6, -6, -23, 7, -10, -31, 14, 24, -21, 9, 11, -8, 10, 0, -1 }
							},
							new short[][]{
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 23, 6, -26, 24, 9, -37, 25, -12, -37, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42 },
									{ 19, -20, -10, 20, -26, -25, 13, -17, -10, 21, 0, -15, 22, -8, -26, 29, -12, -37, 23, 6, -26, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 30, 9, -37 },
							},
							new short[][]{
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 30, 9, -37, 23, 6, -26, 29, -12, -37, 22, -8, -26, 21, 0, -15, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 31, 31, -54 },
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 30, 9, -37, 23, 6, -26, 29, -12, -37, 22, -8, -26, 21, 0, -15, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 32, 32, -53 },
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 30, 9, -37, 23, 6, -26, 29, -12, -37, 22, -8, -26, 21, 0, -15, 18, 28, -10, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 33, 35, -58 },
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 21, 0, -15, 18, 28, -10, 22, -8, -26, 23, 6, -26, 11, 22, -11, 26, 18, -23, 27, 23, -27, 28, 30, -42, 29, -12, -37, 30, 9, -37 },
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 21, 0, -15, 18, 28, -10, 22, -8, -26, 23, 6, -26, 11, 22, -11, 25, -12, -37, 24, 9, -37, 34, 2, -7, 35, -10, 2, 36, -2, -18 },
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 21, 0, -15, 18, 28, -10, 22, -8, -26, 23, 6, -26, 11, 22, -11, 25, -12, -37, 24, 9, -37, 34, 2, -7, 35, -10, 2, 37, -3, -5 },
									{ 13, -17, -10, 19, -20, -10, 20, -26, -25, 21, 0, -15, 18, 28, -10, 22, -8, -26, 23, 6, -26, 11, 22, -11, 25, -12, -37, 24, 9, -37, 34, 2, -7, 35, -10, 2 }
							},
							new short[][]
							{
									{ 38, 2, -29 },
									{ 39, 2, -29 },
									{ 40, 3, -28 },
									{ 38, 2, -29 },
									{ 39, 2, -29 },
									{ 40, 3, -28 }
							},
							new short[][]
							{
									{ 38, 2, -29 }
							}

								};

	/**
	 * The casts narrow without checks, so a health above 127 wraps. hp starts full and the sprite
	 * begins idle.
	 */
	public MovingSprite(GameScreen game, int x, int y, int health, int attackInterval, int attackCost)
	{
		this.game = game;
		this.posX = (short) x;
		this.posY = (short) y;
		this.maxHp = (byte) health;
		this.attackInterval = (short) attackInterval;
		this.attackCost = (short) attackCost;
		this.hp = this.maxHp;
		this.frame = 0;
		this.tick = 0;
		this.state = 0;
		this.roll = 0;
	}

	public void draw()
	{
		// Returning here avoids indexing animations with -1, which would throw.
		if (this.state == -1)
			return;
		SpriteRenderer.drawShortGroup(this.imageIds, GameScreen.offsetX + this.posX, GameScreen.offsetY + this.posY, this.frame, this.frameRects, this.animations[state], SpriteRenderer.ANCHOR_CENTER, false, this.depth);
	}
	
	public void update() {
		switch (this.state) {
		case 0: // STATE IDLE
			// Idle has a single frame, so frame stays 0 and tick counts updates instead.
			this.tick++;
			// Every 12 ticks a roll decides. On an idle result tick goes back to 0, so the next
			// roll comes 12 updates later; a roll of 85 keeps it idle.
			if (this.tick == 12) {
				roll = (byte) SpriteRenderer.randomInt(100);
				if (roll < 40) {
					this.setState(stateLeft);
				} else if (40 <= roll && roll < 80) {
					this.setState(stateRight);
				} else {
					this.tick = 0;
				}
			}
			break;
		case 1: // STATE RIGHT
			this.frame++;
			// A walk cycle ends after all 4 frames; only then is the sprite moved or redirected.
			if (this.frame == this.animations[this.state].length) {
				// tick counts finished walk cycles. Cycles 1 to 5 are forced right steps, and the
				// sixth is rolled.
				this.tick++;
				if (this.tick < 6) {
					// Forcing roll to 40 lands in the stay-right branch, so each entry into this
					// state gives five 20-pixel steps (100 pixels) before the first real roll.
					roll = 40;
				} else {
					roll = (byte) SpriteRenderer.randomInt(100);
				}
				if (roll < 40) {
					this.setState(stateLeft);
				} else if (40 <= roll && roll < 80) { // STAY IN CUR STATE
					this.frame = 0;
					this.posX += 20;
				} else {
					this.setState(stateIdle);
				}

				// The bound check runs after the step and overrides the rolled direction. Starting
				// at 200, one step reaches 220, which flips to left; setState then resets tick, so
				// five forced left steps follow, ending at 120.
				if (this.state != stateIdle) {
					if (this.posX >= 212) {
						this.setState(stateLeft);
					}
				}
			}
			break;
		case 2: // STATE LEFT
			this.frame++;
			if (this.frame == this.animations[this.state].length) {
				this.tick++;
				if (this.tick < 6) {
					// A roll of 0 forces the stay-left branch for the first five cycles, mirroring
					// the right state.
					roll = 0;
				} else {
					roll = (byte) SpriteRenderer.randomInt(100);
				}
				if (roll < 40) { // STAY IN CUR STATE
					this.frame = 0;
					this.posX -= 20;
				} else if (40 <= roll && roll < 80) {
					this.setState(stateRight);
				} else {
					this.setState(stateIdle);
				}

				// Reaching 28 or less turns the sprite right, with its own five forced steps since
				// setState cleared tick.
				if (this.state != stateIdle) {
					if (this.posX <= 28) {
						this.setState(stateRight);
					}
				}
			}
			break;

		case 3:
			this.frame++;
			// Once the windup frames finish, the strike always follows.
			if (this.frame == this.animations[this.state].length) {
				this.setState(stateStrike);
			}
			break;
		case 4:
			this.frame++;
			if (this.frame == this.animations[this.state].length) {
				// After the strike the next state is rolled as in idle. The effect below is placed
				// at a fixed screen point, independent of posX.
				roll = (byte) SpriteRenderer.randomInt(100);
				if (roll < 40) {
					this.setState(stateLeft);
				} else if (40 <= roll && roll < 80) {
					this.setState(stateRight);
				} else {
					this.setState(stateIdle);
				}
				game.addEffect(GameScreen.offsetX + 120, GameScreen.offsetY + 160, 6, 0, 0, 103);
			}
			break;

		case 5:
			this.frame++;
			if (this.frame == this.animations[this.state].length) {
				// The next state is rolled first, so a lethal hit below replaces the rolled state
				// with dying.
				roll = (byte) SpriteRenderer.randomInt(100);
				if (roll < 40) {
					this.setState(stateLeft);
				} else if (40 <= roll && roll < 80) {
					this.setState(stateRight);
				} else {
					this.setState(stateIdle);
				}

				// MOB TAKES DMG (SHAKE)
				this.hp -= game.crabsCleared;
				// Clearing the count stops the same cleared total from being applied again on a
				// later hurt.
				game.crabsCleared = 0;

				if (this.hp <= 0) { // DEAD
					// hp is clamped so it never stays negative once dying starts.
					this.hp = 0;
					this.setState(stateDying);
				}
			}
			break;

		case 6: // dying
			if ((this.frame % 2) == 0) {
				// Spawns an effect at a random spot around the sprite, starting 53 pixels left of
				// posX and 15 below posY. Unlike the strike effect, it uses posX/posY without the
				// screen offsets.
				game.addEffect(this.posX - 38 - 15 + SpriteRenderer.randomInt(106), this.posY + 15 - SpriteRenderer.randomInt(92), 0, 0, 0, this.depth + 1);
			}
			this.tick++;
			// After 30 updates of dying the sprite switches to the none state, which stops both
			// drawing and updating.
			if (this.tick == 30) {
				this.setState(stateNone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every transition goes through here, so each state starts at frame 0 with tick 0. Calling it
	 * with the current state restarts that state.
	 */
	public void setState(byte state) {
		this.state = state;
		this.frame = 0;
		this.tick = 0;
	}
}
