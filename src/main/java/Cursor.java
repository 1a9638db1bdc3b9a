/**
 * Draws a cursor sprite on a 22-pixel grid. Each column moves it 22 pixels right and each row
 * moves it 22 pixels up from baseX/baseY, so column 2, row 1 lands at offsetX+baseX+44,
 * offsetY+baseY-22. It is drawn only in play phases 0 and 1, and never while paused or in the game
 * menu. advanceCursor loops frameIndex through the current renderer sequence, and setSequence
 * switches sequences and restarts at frame 0.
 */
public class Cursor
{
	byte		column;
	byte		row;
	int			baseX;
	int			baseY;
	byte		frameIndex;
	final byte	idleFrame	= 0;
	final byte	activeFrame	= 1;
	byte		sequenceIndex	= 0;
	int			depth		= 101;
	final int[][]	imageIds		= { { 10 }, { 16 } };
	GameScreen			game;

	public Cursor(GameScreen game, int baseX, int baseY, int column, int row)
	{
		this.game = game;
		this.baseX = baseX;
		this.baseY = baseY;
		this.column = (byte) column;
		this.row = (byte) row;
	}

	public void draw()
	{
		if (this.game.playPhase == 0 || this.game.playPhase == 1)
		{
			if (MainCanvas.gameState == MainCanvas.STATE_PAUSE || MainCanvas.gameState == MainCanvas.STATE_GAME_MENU)
			{
				return;
			}
			try
			{
				SpriteRenderer.drawByteGroup(this.imageIds, GameScreen.offsetX + this.baseX + this.column * 22, GameScreen.offsetY + this.baseY - this.row * 22, this.frameIndex, this.game.renderer.cursorFrames, this.game.renderer.cursorSequences[this.sequenceIndex], SpriteRenderer.ANCHOR_CENTER, false, this.depth);
			}
			catch (Exception e)
			{
				System.out.println("Cursor index : " + this.frameIndex);
			}
		}
	}

	public void advanceCursor()
	{
		this.frameIndex++;
		if (this.frameIndex == this.game.renderer.cursorSequences[this.sequenceIndex].length)
		{
			this.frameIndex = 0;
		}
	}

	public void setSequence(byte index)
	{
		this.sequenceIndex = index;
		this.frameIndex = 0;
	}
}
