import javax.microedition.rms.RecordStore;

/**
 * Steps and draws the message panel, HUD hints, bonus number, screen shake and cell swaps. gauge,
 * the shake fields, pendingMode and returnState are static and shared by every instance.
 */
public final class GameScreen
{
    static int gauge = 0;
    static int gaugeMax = 0;
    byte[] levelData;
    int score;
    int pendingBonus;
    short bonusState;
    short bonusX;
    short bonusY;
    int dialogStep;
    int dialogOffset;
    static int shakeOffset = 0;
    static byte shakeCount = 0;
    byte gaugeSource;
    static final byte TYPE_COUNT = 9;
    static byte pendingMode = 0;
    static byte returnState = 0;
    final byte ACT_LEFT;
    final byte ACT_RIGHT;
    final byte ACT_UP;
    byte phase;
    byte phaseTimer;
    byte mode;
    byte currentMapIndex;
    byte lastLevel;
    byte lineCount;
    byte page;
    byte pageCount;
    byte charsPerLine;
    byte linesPerPage;
    String[] textChars;
    int[][] palette;
    boolean tipsActive;
    boolean helpActive;
    byte helpIndex;
    boolean[] modeIntroPending;
    boolean[] comboTipPending;
    byte comboIndex;
    byte dialogueIndex;
    int portraitId;
    BrickGrid board;
    Effects effects;
    Renderer renderer;
    MainCanvas game;
    final byte SLOT_ACTION;
    final byte ANIM_FALL;
    byte cursorX;
    byte cursorY;
    byte cursorRow;
    byte cursorCol;
    byte[][] layout;
    byte previousMode;
    RecordStore recordStore;

    /**
     * Steps a portrait-and-text message. Step 0 loads the text for taskType, steps 0 to 5 slide
     * the portrait in, 6 to 19 show the box, 20 to 22 slide it out, and at 23 the next state is
     * chosen from taskType and mode.
     */
    public void updatePanel(int poseId, int worldX, int worldY_orig, int layerId, int taskType, int panelStyleId)
    {
        // Text, markers and page are loaded only on step 0. Later steps reuse them, so changing
        // taskType, helpIndex or comboIndex mid-message has no effect until dialogStep is 0 again.
        if (this.dialogStep == 0)
        {
            this.portraitId = poseId;
            switch (taskType)
            {
                case 0:
                    this.textChars = stripMarkers("恭喜过关！！！");
                    this.palette = parseMarkers("恭喜过关！！！");
                    break;
                case 1:
                    switch (this.mode)
                    {
                        case 0:
                            this.textChars = stripMarkers("时间到！");
                            this.palette = parseMarkers("时间到！");
                            break;
                        case 1:
                        case 2:
                            this.textChars = stripMarkers("时间到！最高关卡：第" + (this.currentMapIndex + 1) + "关");
                            this.palette = parseMarkers("时间到！最高关卡：第" + (this.currentMapIndex + 1) + "关");
                            // insert into the descending list of best results
                            for (int i = 0; i < this.game.bestScores[this.mode].length; i++)
                            {
                                // Strict > places a new value after any equal entries, and the
                                // last entry is shifted off the end. Modes 1 and 2 rank the
                                // 1-based level reached.
                                if ((this.currentMapIndex + 1) > this.game.bestScores[this.mode][i])
                                {
                                    for (int j = this.game.bestScores[this.mode].length - 1; j > i; j--)
                                    {
                                        if ((j - 1) < 0) continue;
                                        this.game.bestScores[this.mode][j] = this.game.bestScores[this.mode][j - 1];
                                    }
                                    this.game.bestScores[this.mode][i] = (short) (this.currentMapIndex + 1);
                                    break;
                                }
                            }
                            // Saved even when the result did not enter the list.
                            this.saveData();
                            break;
                        case 3:
                            this.textChars = stripMarkers("时间到！最高得分：" + this.score + "分");
                            this.palette = parseMarkers("时间到！最高得分：" + this.score + "分");
                            for (int i = 0; i < this.game.bestScores[this.mode].length; i++)
                            {
                                if (this.score > this.game.bestScores[this.mode][i])
                                {
                                    for (int j = this.game.bestScores[this.mode].length - 1; j > i; j--)
                                    {
                                        if ((j - 1) < 0) continue;
                                        this.game.bestScores[this.mode][j] = this.game.bestScores[this.mode][j - 1];
                                    }
                                    // bestScores holds shorts, so a score above 32767 wraps when
                                    // stored.
                                    this.game.bestScores[this.mode][i] = (short) this.score;
                                    break;
                                }
                            }
                            this.saveData();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (this.mode)
                    {
                        case 0:
                            this.textChars = stripMarkers(this.game.storyIntro[this.currentMapIndex]);
                            this.palette = parseMarkers(this.game.storyIntro[this.currentMapIndex]);
                            break;
                        case 1:
                            this.textChars = stripMarkers(this.game.challengeGoals[this.currentMapIndex]);
                            this.palette = parseMarkers(this.game.challengeGoals[this.currentMapIndex]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    this.textChars = stripMarkers(this.game.mapHelp[this.helpIndex]);
                    this.palette = parseMarkers(this.game.mapHelp[this.helpIndex]);
                    break;
                case 4:
                    this.textChars = stripMarkers(this.game.modeDescriptions[this.mode]);
                    this.palette = parseMarkers(this.game.modeDescriptions[this.mode]);
                    break;
                case 5:
                    this.textChars = stripMarkers(this.game.comboHelp[this.comboIndex]);
                    this.palette = parseMarkers(this.game.comboHelp[this.comboIndex]);
                    break;
                case 6:
                    // Only maps 5, 9 and 14 have dialogue, using groups 0, 1 and 2. On any other
                    // map, textChars and palette keep their previous values.
                    switch (this.currentMapIndex)
                    {
                        case 5:
                            // Portrait 9 replaces the caller's pose for any line whose
                            // renderer.counts entry is non-zero.
                            this.portraitId = this.renderer.counts[0][this.dialogueIndex] == 0 ? poseId : 9;
                            this.textChars = stripMarkers(this.game.dialogueLines[0][this.dialogueIndex]);
                            this.palette = parseMarkers(this.game.dialogueLines[0][this.dialogueIndex]);
                            break;
                        case 9:
                            this.portraitId = this.renderer.counts[1][this.dialogueIndex] == 0 ? poseId : 9;
                            this.textChars = stripMarkers(this.game.dialogueLines[1][this.dialogueIndex]);
                            this.palette = parseMarkers(this.game.dialogueLines[1][this.dialogueIndex]);
                            break;
                        case 14:
                            this.portraitId = this.renderer.counts[2][this.dialogueIndex] == 0 ? poseId : 9;
                            this.textChars = stripMarkers(this.game.dialogueLines[2][this.dialogueIndex]);
                            this.palette = parseMarkers(this.game.dialogueLines[2][this.dialogueIndex]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    this.textChars = stripMarkers(this.game.welcomeText[this.helpIndex]);
                    this.palette = parseMarkers(this.game.welcomeText[this.helpIndex]);
                    break;
                case 8:
                    this.textChars = stripMarkers(this.game.modeHelp[this.currentMapIndex]);
                    this.palette = parseMarkers(this.game.modeHelp[this.currentMapIndex]);
                    break;
                default:
                    break;
            }
            this.page = 0;
        }
        // the message box shows pages of four lines
        this.charsPerLine = (byte) (164 / MainCanvas.charWidth);
        // Lines and pages round up. Example: charWidth 12 gives 13 chars per line; 30 chars make 3
        // lines and one page, and 18 lines would make 5 pages. charWidth must be between 1 and
        // 164, or charsPerLine is 0 and the division throws.
        this.lineCount = (byte) (this.textChars.length / this.charsPerLine + ((this.textChars.length % this.charsPerLine == 0) ? 0 : 1));
        this.linesPerPage = 4;
        this.pageCount = (byte) (this.lineCount / this.linesPerPage + (this.lineCount % this.linesPerPage == 0 ? 0 : 1));
        final int height = SpriteRenderer.getGroupImage(this.portraitId).getHeight();
        SpriteRenderer.queueImage(this.portraitId, worldX, worldY_orig + 320 + this.dialogOffset, 20, (byte) 0, layerId);
        // The box appears only after the portrait has finished sliding in, and is gone before it
        // slides out.
        if (this.dialogStep >= 6 && this.dialogStep < 20)
        {
            // The last page can have fewer rows: with 6 lines on page 1, min(6 - 4, 4) gives 2.
            // The text y rises 20 px per extra row, so the block grows upward from a fixed base.
            this.drawFrame(worldX + 240 - 88, worldY_orig + 320 - 100, 33, layerId, Math.min(this.lineCount - this.page * this.linesPerPage, this.linesPerPage), panelStyleId, true);
            this.drawLines(this.textChars, this.palette, this.charsPerLine, this.lineCount, this.linesPerPage, this.pageCount, this.page, worldX + 240 - 170, worldY_orig + 320 - (Math.min(this.lineCount - this.page * this.linesPerPage, this.linesPerPage) - 1) * 20 - 100 - 19, 36, 16777215, layerId + 1, 0);
        }
        // the portrait slides in during the first steps and out during the last ones
        switch (this.dialogStep)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Six inward steps of height/6 and three outward steps of height/3 each move the
                // portrait by about its height, so it slides out twice as fast as it slides in.
                this.dialogOffset -= height / 6;
                break;
            case 20:
            case 21:
            case 22:
                this.dialogOffset += height / 3;
                break;
            default:
                break;
        }
        // except for the level-clear message, the box stays open at step 6
        switch (taskType)
        {
            // Only the level-clear message advances on every call, so it closes by itself after 23
            // calls. Every other type holds at step 6, and this method never moves them past it.
            case 0:
                if (++this.dialogStep == 23)
                {
                    // The index is incremented before the end check, so it counts cleared levels.
                    // Mode 0 ends after 15, mode 1 after 10 and mode 2 after 30, going to state 4.
                    // In mode 3 the index still rises, but nothing else happens here.
                    ++this.currentMapIndex;
                    switch (this.mode)
                    {
                        case 0:
                            if (this.currentMapIndex == 15)
                            {
                                this.setState((byte) 4);
                                break;
                            }
                            // Only mode 0 records the last level and saves it.
                            this.lastLevel = this.currentMapIndex;
                            this.saveData();
                            for (int i = 1; i < 20; ++i)
                            {
                                this.dispatch(i);
                            }
                            break;
                        case 1:
                            if (this.currentMapIndex == 10)
                            {
                                this.setState((byte) 4);
                                break;
                            }
                            for (int i = 1; i < 20; ++i)
                            {
                                this.dispatch(i);
                            }
                            break;
                        case 2:
                            if (this.currentMapIndex == 30)
                            {
                                this.setState((byte) 4);
                                break;
                            }
                            for (int i = 1; i < 20; ++i)
                            {
                                this.dispatch(i);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    this.game.changeState((byte) 14);
                }
                break;
            case 2:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    this.setState((byte) 1);
                    // State 1 is set first; in mode 0, the listed maps replace it with state 14 at
                    // once.
                    switch (this.mode)
                    {
                        case 0:
                            switch (this.currentMapIndex)
                            {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 9:
                                case 10:
                                case 14:
                                    this.setState((byte) 14);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    switch (this.mode)
                    {
                        case 0:
                            // When helpIndex equals mapHelp.length, the help run is over. A
                            // pending mode intro takes priority (state 8). Before that point,
                            // every close goes to state 10.
                            if (this.helpIndex == this.game.mapHelp.length)
                            {
                                this.helpActive = false;
                                if (this.modeIntroPending[0])
                                {
                                    this.setState((byte) 8);
                                    break;
                                }
                                switch (this.currentMapIndex)
                                {
                                    case 5:
                                    case 9:
                                    case 14:
                                        this.setState((byte) 12);
                                        return;
                                    default:
                                        this.setState((byte) 6);
                                        return;
                                }
                            }
                            this.setState((byte) 10);
                            break;
                        case 1:
                            if (this.helpIndex == this.game.mapHelp.length)
                            {
                                this.helpActive = false;
                                if (this.modeIntroPending[1])
                                {
                                    this.setState((byte) 8);
                                    break;
                                }
                                this.setState((byte) 6);
                                break;
                            }
                            this.setState((byte) 10);
                            break;
                        case 2:
                            if (this.helpIndex == this.game.mapHelp.length)
                            {
                                this.helpActive = false;
                                if (this.modeIntroPending[2])
                                {
                                    this.setState((byte) 8);
                                    break;
                                }
                                this.setState((byte) 1);
                                break;
                            }
                            this.setState((byte) 10);
                            break;
                        case 3:
                            if (this.helpIndex == this.game.mapHelp.length)
                            {
                                this.helpActive = false;
                                if (this.modeIntroPending[3])
                                {
                                    this.setState((byte) 8);
                                    break;
                                }
                                this.setState((byte) 1);
                                break;
                            }
                            this.setState((byte) 10);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    switch (this.mode)
                    {
                        case 0:
                            switch (this.currentMapIndex)
                            {
                                case 5:
                                case 9:
                                case 14:
                                    this.setState((byte) 12);
                                    break;
                                default:
                                    this.setState((byte) 6);
                                    break;
                            }
                            break;
                        case 1:
                            this.setState((byte) 6);
                            break;
                        case 2:
                            this.setState((byte) 1);
                            break;
                        case 3:
                            this.setState((byte) 1);
                            break;
                        default:
                            break;
                    }
                    // Cleared after routing, so this mode's description is no longer marked
                    // pending.
                    this.modeIntroPending[this.mode] = false;
                }
                break;
            case 5:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    this.setState((byte) 1);
                    // Cleared so this combo tip is no longer marked pending.
                    this.comboTipPending[this.comboIndex] = false;
                }
                break;
            case 6:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    // The last two lines of each group end the dialogue. The next-to-last goes to
                    // state 6; the last restores returnState and sets phase 17; any other line
                    // goes to state 11. Map 5 ends at lines 4 and 5, map 9 at 5 and 6, map 14 at 6
                    // and 7.
                    switch (this.currentMapIndex)
                    {
                        case 5:
                            if (this.dialogueIndex == 4)
                            {
                                this.setState((byte) 6);
                                break;
                            }
                            if (this.dialogueIndex == 5)
                            {
                                this.setState(returnState);
                                this.setPhase(17);
                                break;
                            }
                            this.setState((byte) 11);
                            break;
                        case 9:
                            if (this.dialogueIndex == 5)
                            {
                                this.setState((byte) 6);
                                break;
                            }
                            if (this.dialogueIndex == 6)
                            {
                                this.setState(returnState);
                                this.setPhase(17);
                                break;
                            }
                            this.setState((byte) 11);
                            break;
                        case 14:
                            if (this.dialogueIndex == 6)
                            {
                                this.setState((byte) 6);
                                break;
                            }
                            if (this.dialogueIndex == 7)
                            {
                                this.setState(returnState);
                                this.setPhase(17);
                                break;
                            }
                            this.setState((byte) 11);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                // Nothing happens at step 23 until helpIndex has reached the end of welcomeText;
                // it is then reset to 0.
                if (this.dialogStep == 23 && this.helpIndex == this.game.welcomeText.length)
                {
                    this.tipsActive = false;
                    this.helpIndex = 0;
                    this.setState((byte) 7);
                }
                break;
            case 8:
                if (this.dialogStep != 6)
                {
                    ++this.dialogStep;
                }
                if (this.dialogStep == 23)
                {
                    this.setState((byte) 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the frame upward from y. A top piece sits above rows pieces spaced sprites[4][3]
     * apart, and a fixed piece sits 9 px above y. If showBottom is set, a bottom piece is drawn at
     * y: sprites[0] for style 1, otherwise sprites[1].
     */
    public void drawFrame(final int x, final int y, final int anchor, final int layer, final int rows, final int style, final boolean showBottom)
    {
        SpriteRenderer.queueShortRegion(37, x, y - 19 - rows * this.renderer.sprites[4][3], this.renderer.sprites[3], anchor, (byte) 0, layer);
        for (int i = 0; i < rows; ++i)
        {
            SpriteRenderer.queueShortRegion(37, x, y - 19 - i * this.renderer.sprites[4][3], this.renderer.sprites[4], anchor, (byte) 0, layer);
        }
        SpriteRenderer.queueShortRegion(37, x, y - 9, this.renderer.sprites[2], anchor, (byte) 0, layer);
        if (showBottom)
        {
            SpriteRenderer.queueShortRegion(37, x, y, this.renderer.sprites[(style == 1) ? 0 : 1], anchor, (byte) 0, layer);
        }
    }

    /**
     * Directions -1 and 1 draw identically. Any other value draws frame 0 with anchor 3 and no
     * movement. The 3 px offset applies only on even frames, so the arrow moves back and forth.
     */
    public void drawButton(final int x, final int y, final int layer, final int direction)
    {
        int anchor = 3;
        int frame = 0;
        int drawX = x;
        int drawY = y;
        // the arrow bobs by three pixels every other frame
        switch (direction)
        {
            case -1:
                anchor = 33;
                frame = 3;
                drawY = y + ((GameMIDlet.frameCount % 2 == 0) ? -3 : 0);
                break;
            case 0:
                anchor = 17;
                frame = 1;
                drawY = y + ((GameMIDlet.frameCount % 2 == 0) ? 3 : 0);
                break;
            case 1:
                anchor = 33;
                frame = 3;
                drawY = y + ((GameMIDlet.frameCount % 2 == 0) ? -3 : 0);
                break;
            case 2:
                anchor = 6;
                frame = 4;
                drawX = x + ((GameMIDlet.frameCount % 2 == 0) ? 3 : 0);
                break;
            case 3:
                anchor = 10;
                frame = 0;
                drawX = x + ((GameMIDlet.frameCount % 2 == 0) ? -3 : 0);
                break;
            default:
                break;
        }
        SpriteRenderer.queueImage(13, drawX, drawY, anchor, (byte) frame, layer);
    }

    /**
     * Moves 20 px per call on each axis and snaps once within 20. Example: bonusX 100 reaches 220
     * after six calls, then snaps to 230 on the seventh. pendingBonus is added on each call made
     * at the target; bonusState 0 records that it was added.
     */
    public void animatePanel(final int x, final int y, final int layer)
    {
        // move the bonus number toward (230, 17); once there it is added to the score
        if (Math.abs(this.bonusX - 230) > 20)
        {
            if (this.bonusX < 230)
            {
                this.bonusX += 20;
            }
            else
            {
                this.bonusX -= 20;
            }
        }
        else
        {
            this.bonusX = 230;
        }
        if (Math.abs(this.bonusY - 17) > 20)
        {
            if (this.bonusY < 17)
            {
                this.bonusY += 20;
            }
            else
            {
                this.bonusY -= 20;
            }
        }
        else
        {
            this.bonusY = 17;
        }
        if (this.bonusX == 230 && this.bonusY == 17)
        {
            this.score += this.pendingBonus;
            this.bonusState = 0;
        }
        drawNumber(33, this.pendingBonus, x + this.bonusX, y + this.bonusY, 11, SpriteRenderer.getGroupImage(33).getHeight(), 40, layer);
    }

    /**
     * Draws one page: lines from pageIndex*perPage up to the next page or lines, whichever comes
     * first. chars is one flat array cut every perLine entries, and lines are 20 px apart.
     * frameStep times the frame counter shifts the page vertically; 0 keeps it still.
     */
    public void drawLines(final String[] chars, final int[][] colors, final byte perLine, final byte lines, final byte perPage, final byte pages, final byte pageIndex, final int x, final int y, final int anchor, final int color, final int layer, final int frameStep)
    {
        for (int i = pageIndex * perPage; i < Math.min(lines, (pageIndex + 1) * perPage); ++i)
        {
            for (int j = i * perLine; j < Math.min(chars.length, (i + 1) * perLine); ++j)
            {
                // a marker entry {charIndex, color} overrides the default color
                int charColor = color;
                // There is no break, so if two markers name the same index, the later one wins.
                for (int k = 0; k < colors.length; ++k)
                {
                    if (colors[k][0] == j)
                    {
                        charColor = colors[k][1];
                    }
                }
                SpriteRenderer.queueText((byte) 4, chars[j], x + (j - i * perLine) * MainCanvas.charWidth, y + (i - pageIndex * perPage) * 20 + GameMIDlet.frameCount * frameStep, anchor, charColor, layer);
            }
        }
    }

    /**
     * Text is split by character count, not pixel width. Because of the do-while, an empty string
     * still queues one empty line. lineLength must be positive: with 0, end never moves past
     * start, and the loop does not end for non-empty text.
     */
    public void drawWrappedText(final String s, final int x, final int y, final int color, final int anchor, final int layer, final int lineLength)
    {
        int start = 0;
        int line = 0;
        final int length = s.length();
        do
        {
            final int end = Math.min(start + lineLength, length);
            final String substring = s.substring(start, end);
            SpriteRenderer.queueText((byte) 4, substring, x, y + line * MainCanvas.fontHeight, anchor, color, layer);
            start = end;
            ++line;
        } while (start < length);
    }

    /**
     * The box is one character wider than the text, half a character on each side. Example: 3
     * chars at charWidth 12 give width 48, starting at x - 24. The second rect call uses the same
     * bounds after the fill, so it is drawn on top.
     */
    public void drawLabel(final String s, final int x, final int y, final int layer)
    {
        final byte length = (byte) s.length();
        final short left = (short) (x - MainCanvas.charWidth * length / 2 - MainCanvas.charWidth / 2);
        SpriteRenderer.queueFilledRect((byte) 1, left, y + 3, MainCanvas.charWidth * length + MainCanvas.charWidth, MainCanvas.fontHeight + 6, true, 36, 0, layer);
        SpriteRenderer.queueFilledRect((byte) 1, left, y + 3, MainCanvas.charWidth * length + MainCanvas.charWidth, MainCanvas.fontHeight + 6, false, 36, 16777215, layer);
        SpriteRenderer.queueText((byte) 4, s, x, y, 33, 14692231, layer);
    }

    /**
     * Only sections 1, 3, 5, 7 and 9 draw anything. The outline alternates 0xFF0000 and 0xFFFFFF
     * every frame.
     */
    public void drawHud(final int x, final int y, final int layer, final int section)
    {
        // blinking outline around the HUD part being explained
        switch (section)
        {
            case 1:
            {
                SpriteRenderer.queueFilledRect((byte) 1, x, y + 320 - 42, SpriteRenderer.getGroupImage(49).getWidth(), SpriteRenderer.getGroupImage(49).getHeight(), false, 36, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("需求栏", x + 30, y + 320 - 42 - SpriteRenderer.getGroupImage(49).getHeight() / 2, layer);
                break;
            }
            case 3:
            {
                SpriteRenderer.queueFilledRect((byte) 1, x + 36, y + 320, 176, 42, false, 36, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("道具栏", x + 36 + 84, y + 320 - 21, layer);
                break;
            }
            case 5:
                SpriteRenderer.queueFilledRect((byte) 1, x + 55, y + 320 - 42, 184, 194, false, 36, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("游戏池", x + 55 + 92, y + 320 - 42 - 97, layer);
                break;
            case 7:
                SpriteRenderer.queueFilledRect((byte) 1, x, y + 84, 240, 17, false, 36, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("时间栏", x + 120, y + 84, layer);
                break;
            case 9:
                SpriteRenderer.queueFilledRect((byte) 1, 0, y + 20, 240, 20, false, 36, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("关卡栏与积分栏", x + 120, y + 25, layer);
                break;
            default:
                break;
        }
    }

    public void advanceIntro()
    {
        // Case 0 falls through, so step 0 also counts. setFrameParams runs once, and the eleventh
        // call moves to state 11.
        switch (this.dialogStep)
        {
            case 0:
                this.setFrameParams(0, 15459553, 10);
            default:
                if (++this.dialogStep == 11)
                {
                    this.setState((byte) 11);
                    return;
                }
                break;
        }
    }

    /**
     * A new request is ignored while a shake is still running. The count is narrowed to byte.
     */
    public void startWobble(final int count)
    {
        if (shakeCount == 0)
        {
            shakeCount = (byte) count;
        }
    }

    /**
     * Even counts add 5 and odd counts subtract 5. Example: count 4 gives offsets 5, 0, 5, 0;
     * count 3 gives -5, 0, -5, and the next call resets to 0.
     */
    public void updateWobble()
    {
        if (shakeCount > 0)
        {
            if (shakeCount % 2 == 0)
            {
                shakeOffset = (short) (shakeOffset + 5);
            }
            else
            {
                shakeOffset = (short) (shakeOffset - 5);
            }
            --shakeCount;
        }
        else
        {
            shakeOffset = 0;
        }
    }

    /**
     * This changes the shared static gauge and gaugeSource, not score. amount may be negative; the
     * result is clamped to 0..gaugeMax, so with gaugeMax 0 the gauge stays 0.
     */
    public void addScore(final int source, final int amount)
    {
        this.gaugeSource = (byte) source;
        gauge += amount;
        if (gauge > gaugeMax)
        {
            gauge = gaugeMax;
        }
        if (gauge < 0)
        {
            gauge = 0;
        }
    }

    /**
     * Every phase change restarts phaseTimer at 0.
     */
    public void setPhase(final int newPhase)
    {
        this.phase = (byte) newPhase;
        this.phaseTimer = 0;
    }

    /**
     * The brick reset uses cursorX and cursorY, the current cursor cell, not the new row and
     * column.
     */
    public void setTarget(final byte cursorRow, final byte cursorCol)
    {
        this.cursorRow = cursorRow;
        this.cursorCol = cursorCol;
        this.setPhase(3);
        this.board.setBrickState(this.cursorX, this.cursorY, 0);
        this.effects.setMenuIndex((byte) 0);
    }

    // Moves two neighbouring cells half a cell toward each other's place; true once no step is left.
    public boolean moveTowards(final byte fromX, final byte fromY, final byte toX, final byte toY)
    {
        // Each call shifts both cells 11 px in opposite directions, so a 22 px gap closes in two
        // calls. Index 1 is compared against y and index 0 against x. Equal cells, or cells not
        // sharing a row or column, return true at once.
        if (fromX == toX && fromY > toY && this.board.cells[fromX][fromY][1] < this.board.origins[toX][toY][1])
        {
            final short[] moving = this.board.cells[fromX][fromY];
            moving[1] += (short) (22 / 2);
            final short[] other = this.board.cells[toX][toY];
            other[1] -= (short) (22 / 2);
            return false;
        }
        if (fromX == toX && fromY < toY && this.board.cells[fromX][fromY][1] > this.board.origins[toX][toY][1])
        {
            final short[] moving = this.board.cells[fromX][fromY];
            moving[1] -= (short) (22 / 2);
            final short[] other = this.board.cells[toX][toY];
            other[1] += (short) (22 / 2);
            return false;
        }
        if (fromX > toX && fromY == toY && this.board.cells[fromX][fromY][0] > this.board.origins[toX][toY][0])
        {
            final short[] moving = this.board.cells[fromX][fromY];
            moving[0] -= (short) (22 / 2);
            final short[] other = this.board.cells[toX][toY];
            other[0] += (short) (22 / 2);
            return false;
        }
        if (fromX < toX && fromY == toY && this.board.cells[fromX][fromY][0] < this.board.origins[toX][toY][0])
        {
            final short[] moving = this.board.cells[fromX][fromY];
            moving[0] += (short) (22 / 2);
            final short[] other = this.board.cells[toX][toY];
            other[0] -= (short) (22 / 2);
            return false;
        }
        return true;
    }
}
