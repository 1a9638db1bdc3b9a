/**
 * Sprite and animation tables for the blank placeholder art. A sprite row is {image row, x, y,
 * width, height}, where the image row picks an entry of the caller's image id table; a region is
 * {x, y, width, height}; a frame is a list of (sprite row, dx, dy) triples.
 */
public class Renderer
{
	// BrickGrid: image row 0 is the animal (22x22), row 1 image 29 (22x22) or 43 (14x15)
	final byte[][][]	brickFrames		= new byte[][][]
										{
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 22, 22 }, { 2, 0, 0, 22, 22 }, { 3, 0, 0, 22, 22 }, { 4, 0, 0, 22, 22 }, { 5, 0, 0, 22, 22 }, { 6, 0, 0, 22, 22 }, { 7, 0, 0, 22, 22 }, { 8, 0, 0, 22, 22 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 14, 15 } },
			{ { 0, 0, 0, 22, 22 }, { 1, 0, 0, 14, 15, 1 } }
										};
	/**
	 * States 0 idle, 1 selected (blinking highlight), 2 blinking, 3 marked and 4 clearing of a
	 * brick whose highlight is sprite row 1. A state-4 brick is removed after its last frame; ten
	 * frames let the bonus of a clear reach the score before a cascade clears again.
	 */
	static final byte[][][]	plainStates	= new byte[][][]
										{
			{ { 0, 0, 0 } },
			{ { 0, 0, 0, 1, 0, 0 }, { 0, 0, 0 } },
			{ { 0, 0, -2 }, { 0, 0, 0 }, { 0, 0, 2 }, { 0, 0, 0 } },
			{ { 0, 0, 0, 1, 0, 0 } },
			{ { 0, 0, 0, 1, 0, 0 }, { 1, 0, 0 }, { 0, 0, 0, 1, 0, 0 }, { 1, 0, 0 }, { 0, 0, 0, 1, 0, 0 },
					{ 1, 0, 0 }, { 0, 0, 0, 1, 0, 0 }, { 1, 0, 0 }, { 0, 0, 0, 1, 0, 0 }, { 1, 0, 0 } }
										};
	// one list of states per brick type; the random brick 8 cycles through the animals
	final byte[][][][]	brickSequences	= new byte[][][][]
										{
			plainStates, plainStates, plainStates, plainStates,
			plainStates, plainStates, plainStates, plainStates,
			{
					{ { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 }, { 4, 0, 0 }, { 5, 0, 0 }, { 6, 0, 0 }, { 7, 0, 0 } },
					{ { 0, 0, 0, 8, 0, 0 }, { 0, 0, 0 } },
					{ { 0, 0, -2 }, { 0, 0, 0 }, { 0, 0, 2 }, { 0, 0, 0 } },
					{ { 0, 0, 0, 8, 0, 0 } },
					{ { 0, 0, 0, 8, 0, 0 }, { 8, 0, 0 }, { 0, 0, 0, 8, 0, 0 }, { 8, 0, 0 }, { 0, 0, 0, 8, 0, 0 },
							{ 8, 0, 0 }, { 0, 0, 0, 8, 0, 0 }, { 8, 0, 0 }, { 0, 0, 0, 8, 0, 0 }, { 8, 0, 0 } }
			},
			plainStates, plainStates
										};
	final byte[][]		effectFrames	= new byte[][] { { 0, 0, 0, 10, 10 } };
	final byte[][]		effectSequence	= new byte[][] { { 0, 6, -6 }, { 0, 6, -7 } };
	final byte[][]		hintFrames		= new byte[][] { { 24, 16, 22, 22 } };

	// Cursor: image row 0 is image 10, row 1 image 16; menu index 0 idle, 1 selected
	final byte[][]		cursorFrames	= new byte[][] { { 0, 0, 0, 24, 24 }, { 1, 0, 0, 26, 26 } };
	final byte[][][]	cursorSequences	= new byte[][][]
										{
			{ { 0, 0, 0 } },
			{ { 1, 0, 0 }, { 0, 0, 0 } }
										};

	// MainCanvas
	final short[][]		titleFrames		= new short[][] { { 0, 0, 120, 20 }, { 0, 20, 120, 20 }, { 0, 40, 120, 20 }, { 0, 60, 120, 20 }, { 0, 80, 120, 20 } };
	final short[][]		menuItemFrames	= new short[][]
										{
			{ 0, 0, 100, 20 }, { 0, 20, 100, 20 }, { 0, 40, 100, 20 }, { 0, 60, 100, 20 }, { 0, 80, 100, 20 },
			{ 0, 100, 100, 20 }, { 0, 120, 100, 20 }, { 0, 140, 100, 20 }, { 0, 160, 100, 20 }
										};
	final byte[][]		itemFrames		= new byte[][] { { 0, 0, 22, 22 }, { 22, 0, 22, 22 }, { 44, 0, 22, 22 }, { 66, 0, 22, 22 } };
	final byte[][]		settingFrames	= new byte[][] { { 0, 0, 40, 16 }, { 0, 16, 40, 16 }, { 0, 32, 40, 16 }, { 0, 48, 40, 16 }, { 0, 64, 40, 16 }, { 0, 80, 40, 16 } };
	final short[][]		mainMenuFrames	= new short[][]
										{
			{ 0, 0, 40, 40 }, { 40, 0, 40, 40 }, { 80, 0, 40, 40 }, { 120, 0, 40, 40 }, { 160, 0, 40, 40 }, { 200, 0, 40, 40 }, { 240, 0, 40, 40 },
			{ 0, 40, 40, 40 }, { 40, 40, 40, 40 }, { 80, 40, 40, 40 }, { 120, 40, 40, 40 }, { 160, 40, 40, 40 }, { 200, 40, 40, 40 }, { 240, 40, 40, 40 },
			{ 0, 80, 40, 14 }, { 40, 80, 40, 14 }, { 80, 80, 40, 14 }, { 120, 80, 40, 14 }, { 160, 80, 40, 14 }, { 200, 80, 40, 14 }, { 240, 80, 40, 14 }
										};
	final byte[][]		loadingAnimFrames	= new byte[][] { { 0, 0, 0, 40, 40 }, { 0, 40, 0, 40, 40 } };
	final byte[][]		loadingAnimSequence	= new byte[][] { { 0, 0, 0 }, { 1, 0, 0 } };
	final byte[][]		loadingBarFrames	= new byte[][] { { 0, 0, 0, 100, 8 }, { 0, 100, 0, 100, 8 } };
	final byte[][]		loadingBarSequence	= new byte[][] { { 0, 0, 0 }, { 1, 0, 0 } };

	// GameScreen: text frame 3 top, 4 row (its height is the 20-px line pitch), 2 base, 0 and 1 bottoms
	final short[][]		textFrameSprites	= new short[][] { { 0, 50, 176, 10 }, { 0, 60, 176, 10 }, { 0, 40, 176, 10 }, { 0, 20, 176, 20 }, { 0, 0, 176, 20 } };
	/**
	 * Speaker of each line of MainCanvas.dialogueLines: 0 for 美美, 1 for 河蟹王.
	 */
	final byte[][]		dialogueSpeakers	= new byte[][] { { 0, 1, 0, 1, 1 }, { 1, 0, 1, 0, 1, 1 }, { 0, 1, 0, 1, 0, 1, 1 } };
	final byte[][]		labelSprites	= new byte[][] { { 0, 0, 30, 16 }, { 30, 0, 30, 16 }, { 0, 16, 12, 12 }, { 12, 16, 12, 12 } };
	final short[][]		barSprites		= new short[][] { { 0, 0, 240, 17 } };
	final byte[][]		cellSprites		= new byte[25][];
	final short[][]		markerSprites	= new short[][] { { 0, 0, 176, 42 }, { 0, 42, 16, 16 }, { 0, 42, 16, 16 }, { 16, 42, 16, 16 }, { 16, 42, 16, 16 } };
	final short[][]		slotPositions	= new short[][] { { 58, 300 }, { 102, 300 }, { 146, 300 }, { 190, 300 } };

	// Effect kinds: 0 blast (18), 1 sparkle (28), 2-5 items flying to their slots (8), 6 boss attack
	// (30), 7 no move left (41), 8 new record (15), 9 chain (46), 10-17 item notes (44)
	final short[][]		frames0			= new short[][] { { 0, 10, 10, 10, 10 }, { 0, 5, 5, 20, 20 }, { 0, 0, 0, 30, 30 } };
	final short[][]		offsets0		= new short[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 } };
	final short[][]		frames1			= frames0;
	final short[][]		offsets1		= offsets0;
	final short[][]		frames2			= new short[][] { { 0, 0, 0, 22, 22 } };
	final short[][]		offsets2		= new short[][] { { 0, 0, 0 } };
	final short[][]		frames3			= new short[][] { { 0, 22, 0, 22, 22 } };
	final short[][]		offsets3		= offsets2;
	final short[][]		frames4			= new short[][] { { 0, 44, 0, 22, 22 } };
	final short[][]		offsets4		= offsets2;
	final short[][]		frames5			= new short[][] { { 0, 66, 0, 22, 22 } };
	final short[][]		offsets5		= offsets2;
	final short[][]		frames6			= new short[][] { { 0, 0, 0, 40, 40 } };
	final short[][]		offsets6		= new short[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
	final short[][]		frames7			= new short[][] { { 0, 0, 0, 120, 30 } };
	final short[][]		offsets7		= new short[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
	final short[][]		frames8			= new short[][] { { 0, 0, 0, 60, 20 } };
	final short[][]		offsets8		= offsets7;
	final short[][]		frames9			= new short[][] { { 0, 0, 0, 40, 16 } };
	final short[][]		offsets9		= new short[][] { { 0, -10, 0 }, { 0, -10, -10 }, { 0, -10, -20 }, { 0, -10, -30 }, { 0, -10, -40 }, { 0, -10, -50 }, { 0, -10, -50 }, { 0, -10, -50 } };
	final short[][]		frames10		= new short[][] { { 0, 0, 0, 60, 16 } };
	final short[][]		offsets10		= new short[][] { { 0, 0, 0 }, { 0, 0, -4 }, { 0, 0, -8 }, { 0, 0, -12 }, { 0, 0, -16 }, { 0, 0, -20 } };
	final short[][]		frames11		= new short[][] { { 0, 0, 16, 60, 16 } };
	final short[][]		offsets11		= offsets10;
	final short[][]		frames12		= new short[][] { { 0, 0, 32, 60, 16 } };
	final short[][]		offsets12		= offsets10;
	final short[][]		frames13		= new short[][] { { 0, 0, 48, 60, 16 } };
	final short[][]		offsets13		= offsets10;
	final short[][]		frames14		= new short[][] { { 0, 0, 64, 60, 16 } };
	final short[][]		offsets14		= offsets10;
	final short[][]		frames15		= new short[][] { { 0, 0, 80, 60, 16 } };
	final short[][]		offsets15		= offsets10;
	final short[][]		frames16		= new short[][] { { 0, 0, 96, 60, 16 } };
	final short[][]		offsets16		= offsets10;
	final short[][]		frames17		= new short[][] { { 0, 0, 112, 60, 16 } };
	final short[][]		offsets17		= offsets10;

	public Renderer()
	{
		// image 8 is a 5x5 grid of 22-px icons: 0-3 items, 5-8 empty item slots, 9-16 and 17-24
		// the goal animals with and without a count left
		for (int i = 0; i < cellSprites.length; i++)
		{
			cellSprites[i] = new byte[] { (byte) (i % 5 * 22), (byte) (i / 5 * 22), 22, 22 };
		}
	}
}
