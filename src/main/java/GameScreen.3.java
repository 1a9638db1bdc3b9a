import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
	static final byte 
		MODE_NONE = 0,
		MODE_PLAY = 1,
		MODE_PAUSE = 4,
		MODE_SCORE = 6,
		MODE_WIN = 12,
		MODE_LOSE = 13;
	static byte currentMode = MODE_NONE;
	static byte pendingMode = 0;
	
	
	static final byte ANIM_NONE = 0, ANIM_HIT = 2;
	/**
	 * Each entry is an int[] of x, y, effect kind, frame index, a flag passed as the boolean to
	 * queueAnimation, and the last drawing parameter.
	 */
	public static Vector commands = new Vector();

	static int timeLeft = 0;
	static int baseTimeout = 0;
	static int globalCounter = 0;
	static int globalLimit = 0;

	byte[] cellBase;
	byte[] byteTable;
	byte[] counts;
	int comboCount;
	short enemyCount;
	short chainTotal;
	byte[] pendingOrder;
	int hpDisplay;
	byte hpTransitionSpeed;
	int animStep;
	int scrollOffset;
	int tick;
	short bonusValue;
	byte menuIndex;
	byte menuCount;
	final byte fieldRows;
	final byte fieldColumns;
	final byte fieldKinds;
	byte stage;
	byte level;
	byte pageCount;
	byte pageCount2;
	byte itemsPerLine;
	byte maxVisibleLines;
	String[] lines;
	int[][] lineColors;
	boolean enabled;
	boolean isOver;
	byte stateFlag;
	boolean[] animFlag;
	boolean[] flags;
	byte stepIndex;
	Opponent dialog;
	SpriteData renderer;
	MainCanvas canvas;
	final byte baseX;
	final byte baseY;
	final byte baseWidth;
	final byte baseHeight;
	final byte baseGap;
	byte selectedRow;
	byte selectedColumn;
	byte selectedKind;
	byte[][] board;
	byte[][] boardBackup;
	RecordStore recordStore;

	private void drawPanel(Graphics g, int x, int y, int organAlpha) {
		DrawQueue.queueByteRegion(32, x + 8, y + 20, renderer.labelSprites[1], 36, (byte) 0, organAlpha);
		DrawQueue.queueByteRegion(32, x + 8, y + 20, renderer.labelSprites[0], 33, (byte) 0, organAlpha);
		DrawQueue.queueByteRegion(32, x + 38, y + 17, renderer.labelSprites[2], 40, (byte) 0, organAlpha);
		drawNumber(33, level + 1, x + 62, y + 17, 11, DrawQueue.getGroupImage(33)
				.getHeight(), 40, organAlpha);
		DrawQueue.queueByteRegion(32, x + 65, y + 17, renderer.labelSprites[3], 36, (byte) 0, organAlpha);

		DrawQueue.queueByteRegion(32, x + 240 - 5, y + 20, renderer.labelSprites[1], 40, (byte) 0, organAlpha);
		DrawQueue.queueByteRegion(32, x + 240 - 5 - renderer.labelSprites[1][2], y + 20,
				renderer.labelSprites[0], 33, (byte) 0, organAlpha);
		// Anchor 40 makes the combo count grow leftwards from the right edge.
		drawNumber(33, comboCount, x + 240 - 10, y + 17, 11, DrawQueue.getGroupImage(
				33).getHeight(), 40, organAlpha);

		// time bar: full width at rest, colour and blinking depend on the remaining share
		DrawQueue.queueShortRegion(39, x, y + 84, renderer.barSprites[0], 36, (byte) 0,
				organAlpha);
		// Thresholds multiply before dividing to keep integer precision, and baseTimeout must be
		// non-zero. Bar width is 194*timeLeft/baseTimeout, so 300 of 600 gives 97 pixels in the
		// middle colour.
		if(timeLeft > 70 * baseTimeout / 100)
			DrawQueue.queueSubImage(39, x + 44, y + 82, 0, 39, 194 * timeLeft / baseTimeout, 11,
					36, (byte) 0, organAlpha);
		else if(timeLeft > 30 * baseTimeout / 100)
			DrawQueue.queueSubImage(39, x + 44, y + 82, 0, 28, 194 * timeLeft / baseTimeout, 11,
					36, (byte) 0, organAlpha);
		else if(timeLeft > 20 * baseTimeout / 100) {
			// Below 20% the bar blinks, drawn every 4th, then every 3rd, then every 2nd frame as
			// time runs out. At zero nothing is drawn.
			if(GameMIDlet.frameCount % 4 == 0)
				DrawQueue.queueSubImage(39, x + 44, y + 82, 0, 17,
					194 * timeLeft / baseTimeout, 11, 36, (byte) 0, organAlpha);
		} else if(timeLeft > 10 * baseTimeout / 100) {
			if(GameMIDlet.frameCount % 3 == 0)
				DrawQueue.queueSubImage(39, x + 44, y + 82, 0, 17,
					194 * timeLeft / baseTimeout, 11, 36, (byte) 0, organAlpha);
		} else {
			if(timeLeft > 0 && GameMIDlet.frameCount % 2 == 0)
				DrawQueue.queueSubImage(39, x + 44, y + 82, 0, 17,
					194 * timeLeft / baseTimeout, 11, 36, (byte) 0, organAlpha);
		}

		setFrameParams(x, y, organAlpha);

		DrawQueue.queueImage(49, x, y + 320 - 42, 36, (byte) 0, organAlpha);

		byte order[] = { 9, 14, 15, 10, 11, 12, 16, 13 };
		for(int i = 0; i < counts.length; i++) {
			// An empty count uses the sprite counts.length further on and digit group 34. order
			// holds eight entries, so counts has at most eight, and the last row gets no number.
			DrawQueue.queueByteRegion(8, x + 12, y + 103 + i * 23, renderer.cellSprites[counts[i] == 0 ? order[i] + counts.length : order[i]], 3, (byte) 0,
					organAlpha);
			if(i < counts.length - 1) {
				drawNumber(counts[i] == 0 ? 34 : 35, counts[i],
						x + 48, y + 108 + i * 23, 7, DrawQueue.getGroupImage(35)
								.getHeight(), 40, organAlpha);
				if(stage == 1 && level == 3) {
					for(int k = 0; k < pendingOrder.length; k++) {
						DrawQueue.queueSubImage(21, x + 48 - 10, y + 108 + pendingOrder[k] * 23, 0, 0, 14, 11, 40, (byte) 0,
								organAlpha);
					}
				}
			}
		}

		DrawQueue.queueShortRegion(40, x + 120, y + 320, renderer.markerSprites[0], 33,
				(byte) 0, organAlpha);
		for(int i = 0; i < 4; i++) {
			DrawQueue.queueByteRegion(8, x + renderer.slotPositions[i][0], y + renderer.slotPositions[i][1],
					renderer.cellSprites[cellBase[i] > 0 ? i : i + 5], 3, (byte) 0, organAlpha);
			drawNumber(31, cellBase[i], x + renderer.slotPositions[i][0], y + 320 - 6, 6, DrawQueue
					.getGroupImage(31).getHeight(), 40, organAlpha);
		}
		// 左右箭头
		if(MainCanvas.gameState == 8 && currentMode != MODE_SCORE && currentMode != 7 && currentMode != 10
				&& currentMode != 8 && currentMode != 9 && currentMode != MODE_LOSE
				&& currentMode != 11 && currentMode != 14) {
			DrawQueue.queueShortRegion(40, x + 23, y + 320 - 15, renderer.markerSprites[2], 33,
					(byte) 0, organAlpha);
			DrawQueue.queueShortRegion(40, x + 240 - 23, y + 320 - 15,
					renderer.markerSprites[4], 33, (byte) 0, organAlpha);
		}
		// hp
		if(dialog != null) {
			// The lagging bar only moves down, by hpTransitionSpeed per frame, and snaps to hp
			// when closer than one step. It is drawn under the current hp bar so the lost part
			// shows. maxHp must be non-zero.
			if(hpDisplay > dialog.hp) {
				if(Math.abs(hpDisplay - dialog.hp) >= hpTransitionSpeed)
					hpDisplay -= hpTransitionSpeed;
				else
					hpDisplay = dialog.hp;
			}
			DrawQueue.queueSubImage(36, x + 120, y + 67, 0, 0, 229, 12, 33, (byte) 0, organAlpha);
			DrawQueue.queueSubImage(36, x + 9, y + 67, 4, 20, (217 + 4) * hpDisplay / dialog.maxHp,
					8, 36, (byte) 0, organAlpha);
			DrawQueue.queueSubImage(36, x + 9, y + 67, 4, 12,
					(217 + 4) * dialog.hp / dialog.maxHp, 8, 36, (byte) 0, organAlpha);
		}
		if(currentMode == MODE_PLAY) {
			switch(stage) {
			case 1: {
				switch(level) {
				case 1: {
					String str[] = stripMarkers("连锁总数：" + chainTotal);
					int color[][] = parseMarkers("连锁总数：" + chainTotal);
					lines = str;
					lineColors = color;
					// Ceiling division: 13 characters at 12 per line gives 2 lines. itemsPerLine
					// must already be non-zero here, before it is recomputed below.
					pageCount = (byte) (lines.length / itemsPerLine + (lines.length % itemsPerLine == 0 ? 0
							: 1));
				}
					break;
				case 4: {
					String str[] = stripMarkers("最大连锁数：" + enemyCount);
					int color[][] = parseMarkers("最大连锁数：" + enemyCount);
					lines = str;
					lineColors = color;
				}
					break;
				}
				if(level == 1 || level == 4) {
					// Characters per line come from the 240-pixel width, so charWidth 12 gives 20.
					// pageCount2 is the number of 5-line pages.
					itemsPerLine = (byte) (240 / MainCanvas.charWidth);
					pageCount = (byte) (lines.length / itemsPerLine + (lines.length % itemsPerLine == 0 ? 0
							: 1));
					maxVisibleLines = 5;
					pageCount2 = (byte) (pageCount / maxVisibleLines + (pageCount % maxVisibleLines == 0 ? 0
							: 1));
					updatePanel(lines, lineColors, itemsPerLine, pageCount, maxVisibleLines, pageCount2, (byte) 0, x, y + 22,
										 20, 0xFFFFFF, organAlpha, 0);
				}
			}
				break;
			}
		}
	}
	
	
	public void updateEffects() {
		for(int i = commands.size() - 1; i >= 0; i--) {
			int data[] = (int[]) commands.elementAt(i);
			int spritIds[][] = null;
			short frames[][] = null;
			short offests[][] = null;
			int delay = 3;
			switch(data[2]) {
				case 0:
					frames = renderer.frames0;
					offests = renderer.offsets0;
					spritIds = new int[][] { { 18 } };
					break;
				case 1:
					frames = renderer.frames1;
					offests = renderer.offsets1;
					spritIds = new int[][] { { 28 } };
					break;
				case 2:
					frames = renderer.frames2;
					offests = renderer.offsets2;
					spritIds = new int[][] { { 8 } };
					break;
				case 3:
					frames = renderer.frames3;
					offests = renderer.offsets3;
					spritIds = new int[][] { { 8 } };
					break;
				case 4:
					frames = renderer.frames4;
					offests = renderer.offsets4;
					spritIds = new int[][] { { 8 } };
					break;
				case 5:
					frames = renderer.frames5;
					offests = renderer.offsets5;
					spritIds = new int[][] { { 8 } };
					break;
				case 6:
					frames = renderer.frames6;
					offests = renderer.offsets6;
					spritIds = new int[][] { { 30 } };
					break;
				case 7:
					frames = renderer.frames7;
					offests = renderer.offsets7;
					spritIds = new int[][] { { 41 } };
					break;
				case 8:
					frames = renderer.frames8;
					offests = renderer.offsets8;
					spritIds = new int[][] { { 15 } };
					break;
				case 9:
					frames = renderer.frames9;
					offests = renderer.offsets9;
					spritIds = new int[][] { { 46 } };
					// The number rises 10 pixels per frame for the first six frames, then stays 50
					// pixels up; frame 3 draws at y-30.
					int y = data[1];
					if(data[3] < 6)
						y = data[1] - data[3] * 10;
					else
						y -= 50;
					drawNumber(47, enemyCount, data[0] + 20, y, 15, DrawQueue.getGroupImage(
							47).getHeight(), 40, data[5]);
					break;
				case 10:
					frames = renderer.frames10;
					offests = renderer.offsets10;
					spritIds = new int[][] { { 44 } };
					break;
				case 11:
					frames = renderer.frames11;
					offests = renderer.offsets11;
					spritIds = new int[][] { { 44 } };
					break;
				case 12:
					frames = renderer.frames12;
					offests = renderer.offsets12;
					spritIds = new int[][] { { 44 } };
					break;
				case 13:
					frames = renderer.frames13;
					offests = renderer.offsets13;
					spritIds = new int[][] { { 44 } };
					break;
				case 14:
					frames = renderer.frames14;
					offests = renderer.offsets14;
					spritIds = new int[][] { { 44 } };
					break;
				case 15:
					frames = renderer.frames15;
					offests = renderer.offsets15;
					spritIds = new int[][] { { 44 } };
					break;
				case 16:
					frames = renderer.frames16;
					offests = renderer.offsets16;
					spritIds = new int[][] { { 44 } };
					break;
				case 17:
					frames = renderer.frames17;
					offests = renderer.offsets17;
					spritIds = new int[][] { { 44 } };
					break;
			}
			DrawQueue.queueAnimation(spritIds, data[0], data[1], data[3], frames, offests, delay, data[4] == 1, data[5]);
		}
	}
	
	public void stepEffects() {
		for(int i = commands.size() - 1; i >= 0; i--) {
			int data[] = (int[]) commands.elementAt(i);
			short frames[][] = null, offests[][] = null;
			switch(data[2]) {
				case 0:
					frames = renderer.frames0;
					offests = renderer.offsets0;
					// Runs only on the first step, before the frame index is advanced.
					if(data[3] == 0)
						startWobble(4);
					break;
				case 1:
					frames = renderer.frames1;
					offests = renderer.offsets1;
					break;
				case 2:
					frames = renderer.frames2;
					offests = renderer.offsets2;
					break;
				case 3:
					frames = renderer.frames3;
					offests = renderer.offsets3;
					break;
				case 4:
					frames = renderer.frames4;
					offests = renderer.offsets4;
					break;
				case 5:
					frames = renderer.frames5;
					offests = renderer.offsets5;
					break;
				case 6:
					frames = renderer.frames6;
					offests = renderer.offsets6;
					if(data[3] == 0)
						startFlash(0, 0xEBE4E1, 3);
					break;
				case 7:
					frames = renderer.frames7;
					offests = renderer.offsets7;
					break;
				case 8:
					frames = renderer.frames8;
					offests = renderer.offsets8;
					break;
				case 9:
					frames = renderer.frames9;
					offests = renderer.offsets9;
					break;
				case 10:
					frames = renderer.frames10;
					offests = renderer.offsets10;
					break;
				case 11:
					frames = renderer.frames11;
					offests = renderer.offsets11;
					break;
				case 12:
					frames = renderer.frames12;
					offests = renderer.offsets12;
					break;
				case 13:
					frames = renderer.frames13;
					offests = renderer.offsets13;
					break;
				case 14:
					frames = renderer.frames14;
					offests = renderer.offsets14;
					break;
				case 15:
					frames = renderer.frames15;
					offests = renderer.offsets15;
					break;
				case 16:
					frames = renderer.frames16;
					offests = renderer.offsets16;
					break;
				case 17:
					frames = renderer.frames17;
					offests = renderer.offsets17;
					break;
			}
			data[3]++;
			// An effect ends when its frame index reaches the length of its offset table. data[2]
			// must be 0..17, otherwise offests stays null here.
			if(data[3] == offests.length) {
				switch(data[2]) {
					case 2:
					case 3:
					case 4:
					// Kinds 2 to 5 fly to slot kind-2 by up to 20 pixels per axis per step and
					// snap once within 20. Until both axes match, the frame index is held on the
					// last frame so the effect keeps moving instead of ending.
					case 5:
						// fly towards the matching slot, 20 pixels per step
						if(Math.abs(data[0] - renderer.slotPositions[data[2] - 2][0]) > 20) {
							if(data[0] < renderer.slotPositions[data[2] - 2][0])
								data[0] = data[0] + 20;
							else
								data[0] = data[0] - 20;
						} else
							data[0] = renderer.slotPositions[data[2] - 2][0];

						if(Math.abs(data[1] - renderer.slotPositions[data[2] - 2][1]) > 20) {
							if(data[1] < renderer.slotPositions[data[2] - 2][1])
								data[1] = data[1] + 20;
							else
								data[1] = data[1] - 20;
						} else
							data[1] = renderer.slotPositions[data[2] - 2][1];

						if(data[0] == renderer.slotPositions[data[2] - 2][0]
								&& data[1] == renderer.slotPositions[data[2] - 2][1]) {
							// Iterating from the end lets removeElementAt drop the current entry
							// without skipping the next one.
							commands.removeElementAt(i);
							cellBase[data[2] - 2]++;
							setPhase(6);
						} else {
							data[3] = offests.length - 1;
						}
						break;
					case 6:
						commands.removeElementAt(i);
						addScore(9, -dialog.originY);
						startWobble(6);
						break;
					default:
						commands.removeElementAt(i);
						break;
				}
			}
		}
	}
	
	
	
	/**
	 * Digits are peeled off least significant first into nums. The do-while emits a single 0 for a
	 * zero value, and ten slots hold every non-negative int. Expects number >= 0.
	 */
	public static void drawNumber(int spriteId, int number, int x, int y, int charW, int charH, int ax, int ay) {
		int nums[] = new int[10];
		int size = 0;
		do {
			nums[size] = number % 10;
			number /= 10;
			size++;
		} while(number > 0);
		// With anchor 36 the digits run left to right from x, most significant first. Any other
		// anchor draws leftwards from x starting with the last digit, so x is the right edge. Each
		// digit is cut from a strip at digit*charW: 305 at charW 11 takes source x 33, 0 and 55.
		for(int j = 0; j < size; j++) {
			int c = ax == 36 ? j * charW : -j * charW;
			DrawQueue.queueSubImage(spriteId, x + c, y, nums[ax == 36 ? size - 1 - j : j] * charW, 0, charW,
					charH, ax, (byte) 0, ay);
		}
	}



	public void drawCountdown(int x, int y, int organAlpha) {
		DrawQueue.queueByteRegion(32, x + 126, y + 99 + scrollOffset, renderer.labelSprites[2], 40,
				(byte) 0, organAlpha);
		drawNumber(33, level + 1, x + 150, y + 99 + scrollOffset, 11, DrawQueue.getGroupImage(
				33).getHeight(), 40, organAlpha);
		DrawQueue.queueByteRegion(32, x + 153, y + 99 + scrollOffset, renderer.labelSprites[3], 36,
				(byte) 0, organAlpha);

		// The per-step offsets sum to 194 pixels: +75, +6, -10, +6, -4, +2, -6, then +125. The
		// label above uses the offset left by the previous call.
		switch(animStep) {
		case 0:
		case 1:
		case 2:
			scrollOffset += 25;
			break;
		case 3:
			scrollOffset += 6;
			break;

		case 4:
			scrollOffset -= 10;
			break;
		case 5:
			scrollOffset += 6;
			break;
		case 6:
			scrollOffset -= 4;
			MainCanvas.sound.play(10, 1);
			break;
		case 7:
			scrollOffset += 2;
			break;
		case 8:
			scrollOffset -= 6;
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			scrollOffset += 25;
			break;
		default:
			break;
		}
		animStep++;
		// Fires once, at step 14; later calls only keep counting. isOver wins, then
		// animFlag[stage], and stages outside 0..3 change no state.
		if(animStep == 14) {
			if(isOver) {
				setState((byte) 13);
				return;
			} else {
				switch(stage) {
				case 0:
					if(animFlag[stage])
						setState((byte) 8);
					else {
						switch(level) {
						case 5:
						case 9:
						case 14:
							setState((byte) 12);
							break;
						default:
							setState((byte) 6);
							break;
						}
					}
					break;
				case 1:
					if(animFlag[stage])
						setState((byte) 8);
					else
						setState((byte) 6);
					break;
				case 2:
					if(animFlag[stage])
						setState((byte) 8);
					else
						setState((byte) 1);
					break;
				case 3:
					if(animFlag[stage])
						setState((byte) 8);
					else
						setState((byte) 1);
					break;
				}
			}
		}
	}
}
