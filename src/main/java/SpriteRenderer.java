/*
 * Queues shapes, text and image regions for a MIDP Graphics context, draws them one slot at a
 * time, and rebuilds packed image resources into Images. Each queue method writes one entry into a
 * set of parallel static arrays at nextSlot, then enqueue records that slot in queuedSlots and
 * advances the ring. renderEntry reads one slot back and draws it, and sprite entries go through
 * drawFrameRegion, which fetches the image by id. Ids below 100 come from getGroupImage, which
 * rebuilds PNG bytes from the data read by loadGroupTable and loadImageData, so both loaders must
 * run first. The /dat/ table loaders return the nested sprite and frame arrays that drawByteGroup
 * and drawShortGroup walk.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    /**
     * Shared source for randomInt.
     */
    static Random random = new Random();
    /**
     * Sizes every per-entry array and queuedSlots; nextSlot wraps back to 0 when it reaches this
     * value.
     */
    public static final int CAPACITY = 1000;
    /**
     * Index of the slot the next queue call writes into; only enqueue moves it.
     */
    static int nextSlot = 0;
    /**
     * Holds the slot number of each entry written since queuedCount was last reset, in queue order.
     */
    public static int[] queuedSlots = new int[CAPACITY];
    /**
     * Number of entries currently held in queuedSlots; enqueue grows it and nothing in this class
     * resets it.
     */
    public static short queuedCount = 0;

    /**
     * Parallel per-entry arrays: one index is one queued entry. A queue method writes only the
     * fields its entry type uses, so the other fields keep whatever an earlier entry in the same
     * slot stored.
     */
    static short[] srcX = new short[CAPACITY];
    static short[] srcY = new short[CAPACITY];
    static short[] srcWidth = new short[CAPACITY];
    static short[] srcHeight = new short[CAPACITY];
    static short[] posX = new short[CAPACITY];
    static short[] posY = new short[CAPACITY];
    /**
     * For SHAPE_LINE entries these hold the end point of the line rather than a size.
     */
    static short[] drawWidth = new short[CAPACITY];
    static short[] drawHeight = new short[CAPACITY];
    /**
     * For SHAPE_ARC entries these hold the start angle and arc angle, because renderEntry passes
     * them to fillArc or drawArc.
     */
    static short[] arcWidth = new short[CAPACITY];
    static short[] arcHeight = new short[CAPACITY];
    static short[] layer = new short[CAPACITY];
    static short[] imageIndex = new short[CAPACITY];
    static int[] anchor = new int[CAPACITY];
    static int[] color = new int[CAPACITY];
    static byte[] transform = new byte[CAPACITY];
    /**
     * Selects the branch in renderEntry; a value outside 0 to 5 draws nothing.
     */
    static byte[] spriteType = new byte[CAPACITY];
    static boolean[] filled = new boolean[CAPACITY];

    /**
     * Set only by queueText and cleared by renderEntry once drawn.
     */
    static String[] text = new String[CAPACITY];
    /**
     * Anchor values are combinations of the Graphics flags TOP 16, BOTTOM 32, LEFT 4, RIGHT 8,
     * HCENTER 1 and VCENTER 2; for example 0x14 is TOP|LEFT and 33 is BOTTOM|HCENTER.
     */
    public static final int ANCHOR_TOP_LEFT = 0x14;
    public static final int ANCHOR_TOP_RIGHT = 0x18;

    public static final int ANCHOR_BOTTOM_LEFT = 0x24;
    public static final int ANCHOR_BOTTOM_RIGHT = 0x28;
    public static final int ANCHOR_TOP_CENTER = 17;
    public static final int ANCHOR_BOTTOM_CENTER = 33;
    public static final int ANCHOR_VCENTER_LEFT = 6;
    public static final int ANCHOR_VCENTER_RIGHT = 10;
    public static final int ANCHOR_CENTER = 3;
    /**
     * These values equal the MIDP Sprite TRANS_* constants, which is what Image.createImage and
     * Graphics.drawRegion take as a transform.
     */
    public static final byte TRANSFORM_NONE = 0;
    public static final byte TRANSFORM_ROT180 = 3;
    public static final byte TRANSFORM_MIRROR = 2;
    public static final byte TRANSFORM_MIRROR_ROT180 = 1;
    public static final byte TRANSFORM_MIRROR_ROT270 = 4;
    public static final byte TRANSFORM_ROT90 = 5;
    public static final byte TRANSFORM_ROT270 = 6;
    public static final byte TRANSFORM_MIRROR_ROT90 = 7;
    /**
     * Read by getTile, which takes the row from id / 100 and the column from id % 100; the rows
     * must be assigned before any id of 100 or more is drawn.
     */
    private static Image[][] imageGrid = new Image[10][];

    /**
     0 = 圆角矩形
     1 = 矩形
     2 = 椭圆
     3 = 线条
     4 = 文字
     5 = 精灵图
     */
    public static final byte SHAPE_ROUND_RECT = 0;
    public static final byte SHAPE_RECT = 1;
    public static final byte SHAPE_ARC = 2;
    public static final byte SHAPE_LINE = 3;
    public static final byte TEXT = 4;
    public static final byte SPRITE = 5;
    /**
     * Image ids at or above this value are resolved through getTile instead of getGroupImage.
     */
    public static final int TILE_GROUP_BASE = 100;  //图块

    public static final int SPRITE_ID_0 = 0;

    public static final int SPRITE_ID_1 = 1;

    public static final int SPRITE_ID_2 = 2;

    public static final int SPRITE_ID_3 = 3;

    public static final int SPRITE_ID_4 = 4;

    public static final int SPRITE_ID_5 = 5;

    public static final int SPRITE_ID_6 = 6;

    public static final int SPRITE_ID_7 = 7;

    public static final int SPRITE_ID_8 = 8;

    public static final int SPRITE_ID_9 = 9;

    public static final int SPRITE_ID_10 = 10;

    public static final int SPRITE_ID_11 = 11;

    public static final int SPRITE_ID_12 = 12;

    public static final int SPRITE_ID_13 = 13;

    public static final int SPRITE_ID_14 = 14;

    public static final int SPRITE_ID_15 = 15;

    public static final int SPRITE_ID_16 = 16;

    public static final int SPRITE_ID_17 = 17;

    public static final int SPRITE_ID_18 = 18;

    public static final int SPRITE_ID_19 = 19;
    
    public static final int SPRITE_ID_20 = 20;

    public static final int SPRITE_ID_21 = 21;

    public static final int SPRITE_ID_22 = 22;

    public static final int SPRITE_ID_23 = 23;
    
    public static final int SPRITE_ID_24 = 24;

    public static final int SPRITE_ID_25 = 25;

    public static final int SPRITE_ID_26 = 26;

    public static final int SPRITE_ID_27 = 27;

    public static final int SPRITE_ID_28 = 28;

    public static final int SPRITE_ID_29 = 29;

    public static final int SPRITE_ID_30 = 30;

    public static final int SPRITE_ID_31 = 31;

    public static final int SPRITE_ID_32 = 32;

    public static final int SPRITE_ID_33 = 33;

    public static final int SPRITE_ID_34 = 34;

    public static final int SPRITE_ID_35 = 35;

    public static final int SPRITE_ID_36 = 36;

    public static final int SPRITE_ID_37 = 37;

    public static final int SPRITE_ID_38 = 38;

    public static final int SPRITE_ID_39 = 39;

    public static final int SPRITE_ID_40 = 40;

    public static final int SPRITE_ID_41 = 41;

    public static final int SPRITE_ID_42 = 42;

    public static final int SPRITE_ID_43 = 43;

    public static final int SPRITE_ID_44 = 44;

    public static final int SPRITE_ID_45 = 45;

    public static final int SPRITE_ID_46 = 46;

    public static final int SPRITE_ID_47 = 47;

    public static final int SPRITE_ID_48 = 48;

    public static final int SPRITE_ID_49 = 49;

    public static final int SPRITE_ID_50 = 50;

    public static final int SPRITE_ID_51 = 51;

    /**
     * Decoded frames cached by frame number; sized by loadImageData and filled on demand by
     * getGroupImage.
     */
    public static Image[] images;
    /**
     * Shared by both loaders; each opens its own stream here and closes it at the end.
     */
    private static DataInputStream resourceStream;
    /**
     * ARGB composite of one group, allocated per composition and dropped right after the atlas
     * image is made.
     */
    static int[] pixelBuffer;
    /**
     * Pixels of the single frame currently being copied into pixelBuffer.
     */
    static int[] rowPixels;

    /**
     * One fixed-size entry of bytesPerEntry bytes per frame; the layout of an entry is read by
     * buildPngFrame.
     */
    private static byte[] frameTable;
    /**
     * Image data of every frame, followed by a 12-byte trailer starting at dataOffset.
     */
    private static byte[] frameData;
    /**
     * Composed group images, indexed by groupAtlasIndex.
     */
    protected static Image[] atlas;
    /**
     * Largest per-frame data length; sets the capacity of pngHeader.
     */
    private static int maxImageSize = 0;
    private static int bytesPerEntry;
    /**
     * Start of the 12-byte trailer inside frameData, which buildPngFrame appends to every frame.
     */
    private static int dataOffset;
    /**
     * Scratch buffer reused for every frame: fixed leading bytes, per-frame fields, image data,
     * then the trailer.
     */
    private static byte[] pngHeader;
    public static int groupCount;
    public static int atlasSize;
    /**
     * For each group, the frame numbers (indexes into images) that make it up.
     */
    private static int[][] groupFrames;
    /**
     * Per-frame x and y placement of each frame inside the group's composite.
     */
    private static int[][] groupOffsetsX;
    private static int[][] groupOffsetsY;
    /**
     * Width and height of each group's composite, used as the pixelBuffer dimensions.
     */
    public static int[] groupWidth;
    public static int[] groupHeight;
    /**
     * Atlas slot for each group; a negative value means the group is drawn as its first frame
     * alone.
     */
    private static int[] groupAtlasIndex;

    /**
     * Reads /n73.fme: short groupCount, short atlasSize, then per group a byte frame count, that
     * many (short frame, short x, short y) triples, and short width, height and atlas index. An
     * IOException is printed and leaves the arrays partly filled.
     */
    public static void loadGroupTable(MainCanvas mc) {
        try {
            resourceStream = new DataInputStream(mc.getClass().getResourceAsStream("/n73.fme"));
            groupCount = resourceStream.readShort();
            atlasSize = resourceStream.readShort();
            atlas = new Image[atlasSize];
            groupFrames = new int[groupCount][];
            groupOffsetsX = new int[groupCount][];
            groupOffsetsY = new int[groupCount][];
            groupWidth = new int[groupCount];
            groupHeight = new int[groupCount];
            groupAtlasIndex = new int[groupCount];
            int count = 0;

            for (int i = 0; i < groupCount; i++) {
                // Read as a signed byte, so a group can hold at most 127 frames.
                count = resourceStream.readByte();
                groupFrames[i] = new int[count];
                groupOffsetsX[i] = new int[count];
                groupOffsetsY[i] = new int[count];

                for (int j = 0; j < count; j++) {
                    groupFrames[i][j] = resourceStream.readShort();
                    groupOffsetsX[i][j] = resourceStream.readShort();
                    groupOffsetsY[i][j] = resourceStream.readShort();
                }

                // Size and atlas index follow the frame triples of the same group, so the read
                // order must match the file exactly.
                groupWidth[i] = resourceStream.readShort();
                groupHeight[i] = resourceStream.readShort();
                groupAtlasIndex[i] = resourceStream.readShort();
            }

            resourceStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads /n73.boq: int totalSize, short frameCount, byte bytesPerEntry, short maxImageSize,
     * then the frame table and the data block. The 12 in the arithmetic below is the trailer
     * length that buildPngFrame later copies.
     */
    public static void loadImageData(MainCanvas mc) {
        try {
            resourceStream = new DataInputStream(mc.getClass().getResourceAsStream("/n73.boq"));
            int totalSize = resourceStream.readInt();
            int frameCount = resourceStream.readShort();
            bytesPerEntry = resourceStream.readByte();
            maxImageSize = resourceStream.readShort();
            int tableSize = frameCount * bytesPerEntry;
            // Example: totalSize 5000 with 100 frames of 16 bytes gives tableSize 1600 and
            // dataOffset 3388, so frameData is 3400 bytes with the trailer at 3388 to 3399.
            dataOffset = totalSize - tableSize - 12;
            frameTable = new byte[tableSize];
            frameData = new byte[dataOffset + 12];
            images = new Image[frameCount];
            resourceStream.readFully(frameTable);
            // readFully throws EOFException if the resource ends before the buffer is full; the
            // catch only prints it.
            resourceStream.readFully(frameData);
            resourceStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates the buffer once, sized from maxImageSize, so it must run after loadImageData;
     * later calls keep the existing buffer even if maxImageSize has changed. The extra 45 bytes
     * are the 33 bytes before the image data plus the 12-byte trailer.
     */
    public static void ensurePngHeader() {
        if (pngHeader == null) {
            System.out.println("maxImageSize : " + maxImageSize);
            pngHeader = new byte[maxImageSize + 45];
            // PNG signature followed by the IHDR chunk length and type
            pngHeader[0] = -119;
            pngHeader[1] = 80;
            pngHeader[2] = 78;
            pngHeader[3] = 71;
            pngHeader[4] = 13;
            pngHeader[5] = 10;
            pngHeader[6] = 26;
            pngHeader[7] = 10;
            pngHeader[8] = 0;
            pngHeader[9] = 0;
            pngHeader[10] = 0;
            pngHeader[11] = 13;
            pngHeader[12] = 73;
            pngHeader[13] = 72;
            pngHeader[14] = 68;
            pngHeader[15] = 82;
        }
    }

    /**
     * Drops the buffer so the next ensurePngHeader allocates it again at the current maxImageSize.
     */
    protected void clearPngHeader() {
        pngHeader = null;
    }

    /**
     * Returns the image for a group: each frame is decoded into the images cache, then either the
     * frames are composed into one RGB image at their stored offsets and stored in atlas, or the
     * first frame is returned as is. Requires both loaders to have run.
     */
    public static Image getGroupImage(int groupIndex) {
        ensurePngHeader();
        int imageWidth = 0;
        int imageHeight = 0;
        int dataLength = 0;

        int i;
        for (i = 0; i < groupFrames[groupIndex].length; i++) {
            // buildPngFrame runs for every frame, including frames already cached, before the
            // cache check below.
            dataLength = buildPngFrame(groupFrames[groupIndex][i] * bytesPerEntry);
            if (images[groupFrames[groupIndex][i]] == null) {
                // Length is the image data plus the 45 fixed bytes, matching the layout
                // buildPngFrame fills.
                images[groupFrames[groupIndex][i]] = Image.createImage(pngHeader, 0, dataLength + 45);
            }
        }

        if (groupAtlasIndex[groupIndex] >= 0) {
            // Starts as all zeros; pixels no frame covers stay 0, which createRGBImage with alpha
            // processing shows as fully transparent.
            pixelBuffer = new int[groupWidth[groupIndex] * groupHeight[groupIndex]];

            for (i = 0; i < groupFrames[groupIndex].length; i++) {
                rowPixels = null;
                rowPixels = new int[images[groupFrames[groupIndex][i]].getWidth() * images[groupFrames[groupIndex][i]].getHeight()];
                images[groupFrames[groupIndex][i]].getRGB(rowPixels, 0, images[groupFrames[groupIndex][i]].getWidth(), 0, 0, images[groupFrames[groupIndex][i]].getWidth(), images[groupFrames[groupIndex][i]].getHeight());
                int row = 0;
                int rowLength = images[groupFrames[groupIndex][i]].getWidth();

                for (row = 0; row < images[groupFrames[groupIndex][i]].getHeight(); row++) {
                    // Copies one frame row into the composite. Example: group width 40, frame
                    // offset (8, 4), frame width 10, row 2 lands at (4 + 2) * 40 + 8 = 248. Frames
                    // must fit inside the group size or arraycopy throws.
                    System.arraycopy(rowPixels, row * rowLength, pixelBuffer, (groupOffsetsY[groupIndex][i] + row) * groupWidth[groupIndex] + groupOffsetsX[groupIndex][i], rowLength);
                }

                rowPixels = null;
            }

            // The composite is rebuilt on every call for a group with an atlas slot, replacing the
            // previous atlas entry.
            atlas[groupAtlasIndex[groupIndex]] = Image.createRGBImage(pixelBuffer, groupWidth[groupIndex], groupHeight[groupIndex], true);
            pixelBuffer = null;
            return atlas[groupAtlasIndex[groupIndex]];
        } else {
            // Groups without an atlas slot return only their first frame; any further frames are
            // decoded but not used here.
            return images[groupFrames[groupIndex][0]];
        }
    }

    /**
     * Clears every cache slot holding this exact instance (compared with ==), so the next
     * getGroupImage call for those frames decodes them again.
     */
    protected void releaseImage(Image image) {
        if (image != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null && images[i] == image) {
                    images[i] = null;
                }
            }
        }

    }

    /**
     * Fills pngHeader for one frame from the table entry at byteOffset: 2 bytes go to position 18,
     * 4 bytes to 22, 4 bytes to 29, then a 4-byte data offset and a 2-byte length select the
     * frame's bytes in frameData, which go to position 33, followed by the 12-byte trailer.
     * Returns the data length; it must not exceed maxImageSize.
     */
    private static int buildPngFrame(int byteOffset) {
        int n = 0;
        int imgSize = 0;
        System.arraycopy(frameTable, byteOffset, pngHeader, 18, 2);
        byteOffset += 2;
        System.arraycopy(frameTable, byteOffset, pngHeader, 22, 4);
        byteOffset += 4;
        System.arraycopy(frameTable, byteOffset, pngHeader, 29, 4);
        byteOffset += 4;
        // Big-endian 4-byte value; the masks remove the sign extension of the lower bytes.
        // Example: bytes 0x00 0x01 0x02 0x03 give 66051.
        int dataOffset = frameTable[byteOffset++] << 24 | frameTable[byteOffset++] << 16 & 16711680 | frameTable[byteOffset++] << 8 & '\uff00' | frameTable[byteOffset++] & 255;
        // Unsigned 2-byte length; example: 0x01 0x2C gives 300.
        imgSize = frameTable[byteOffset++] << 8 & '\uff00' | frameTable[byteOffset++] & 255;
        System.arraycopy(frameData, dataOffset, pngHeader, 33, imgSize);
        // SpriteRenderer.dataOffset is the field (the trailer start), not the local value of the
        // same name used one line above.
        System.arraycopy(frameData, SpriteRenderer.dataOffset, pngHeader, 33 + imgSize, 12);
        return imgSize;
    }

    /**
     * Returns true for any input, so every queue call guarded by it writes a slot.
     */
    public static final boolean isVisible(int x, int y, int w, int h, int anchor) {
        return true;
    }

    /**
     * Records the slot just written and advances nextSlot, wrapping to 0 after CAPACITY - 1, so
     * the 1001st entry reuses slot 0. queuedCount is not reset here and queuedSlots holds only
     * CAPACITY entries, so it must be reset before more than 1000 entries are queued.
     */
    private static void enqueue() {
        queuedSlots[queuedCount++] = nextSlot;
        if (++nextSlot == CAPACITY) {
            nextSlot = 0;
        }
    }

    /**
     * Loads "/images/" + name + ".png"; any exception is printed and gives null.
     */
    public static Image loadImage(String imageName) {
        try {
            return Image.createImage("/images/" + imageName + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Splits a combined id into imageGrid row and column; example: 205 gives imageGrid[2][5].
     */
    public static Image getTile(int category, int index) {
        int group = category / TILE_GROUP_BASE;
        int tile = category % TILE_GROUP_BASE;

        return imageGrid[group][tile];
    }

    /**
     * Each of these three returns a new transformed copy of the whole image and leaves the source
     * unchanged.
     */
    public static Image mirrorImage(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORM_MIRROR);
    }

    public static Image mirrorRot180Image(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORM_MIRROR_ROT180);
    }

    public static Image rotateImage180(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORM_ROT180);
    }

    /**
     * Queues every sprite of frame idx. frames[idx] is read in triples (sprite index, x offset, y
     * offset); each sprite row holds an imageId row in [0], the source region x, y, w, h in [1] to
     * [4], and optionally a rotation code in [5]. idx of -1 queues nothing.
     */
    public static void drawShortGroup(int[][] imageId, int drawX, int drawY, int idx, short[][] sprites, short[][] frames, int anchor, boolean mirrored, int layer) {
        if (idx != -1) {
            for (int i = 0; i < frames[idx].length; i += 3) {
                short spriteIdx = frames[idx][i];
                int offsetX = 0;
                if (mirrored) {
                    // Mirroring flips the x offset around drawX.
                    offsetX = -frames[idx][i + 1];
                } else {
                    offsetX = frames[idx][i + 1];
                }
                int offsetY = frames[idx][i + 2];
                int flipFlag = 0;
                // Only 6-element rows carry a rotation code; shorter rows get flag 4 when mirrored
                // and 0 otherwise.
                if (sprites[spriteIdx].length == 6) {
                    int dim = sprites[spriteIdx][3] - sprites[spriteIdx][4];
                    // Unmirrored, the code passes through unchanged; mirrored, codes 1 to 5 become
                    // 6, 5, 7, 0 and 2. Any other code leaves the flag at 0.
                    switch (sprites[spriteIdx][5]) {
                        case 1:
                            flipFlag = mirrored ? 6 : sprites[spriteIdx][5];
                            // For codes 1 and 3 with unequal width and height, the position is
                            // shifted by half the difference. Example: w 20, h 10, not mirrored:
                            // offsetX += -|10 - 10 + 5| = -5, offsetY += |5 - 20 + 10| = 5.
                            if (dim != 0) {
                                if (mirrored) {
                                    offsetX += dim > 0 ? Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2) : -(Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2));
                                } else {
                                    offsetX += dim > 0 ? -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2)) : Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2);
                                }

                                offsetY += dim > 0 ? Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2) : -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2));
                            }
                            break;
                        case 2:
                            flipFlag = mirrored ? 5 : sprites[spriteIdx][5];
                            break;
                        case 3:
                            flipFlag = mirrored ? 7 : sprites[spriteIdx][5];
                            if (dim != 0) {
                                if (mirrored) {
                                    offsetX += dim > 0 ? Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2) : -(Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2));
                                } else {
                                    offsetX += dim > 0 ? -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2)) : Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2);
                                }

                                offsetY += dim > 0 ? Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2) : -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2));
                            }
                            break;
                        case 4:
                            flipFlag = mirrored ? 0 : sprites[spriteIdx][5];
                            break;
                        case 5:
                            flipFlag = mirrored ? 2 : sprites[spriteIdx][5];
                            break;
                    }
                } else {
                    flipFlag = mirrored ? 4 : 0;
                }

                // The whole sprite row is passed as the frame, so queueShortSprite reads its
                // source region from elements [1] to [4].
                queueShortSprite(imageId[sprites[spriteIdx][0]][0], drawX + offsetX, drawY + offsetY, sprites[spriteIdx], anchor, (byte)flipFlag, layer);
            }

        }
    }

    /**
     * Same flow as drawShortGroup over byte tables, so offsets are limited to -128 to 127 and
     * sprite indexes to 0 to 127, since a negative index throws.
     */
    public static void drawByteGroup(int[][] imageId, int drawX, int drawY, int idx, byte[][] sprites, byte[][] frames, int anchor, boolean mirrored, int layer) {
        if (idx != -1) {
            for (int i = 0; i < frames[idx].length; i += 3) {
                byte spriteIdx = frames[idx][i];
                int offsetX = 0;
                if (mirrored) {
                    offsetX = -frames[idx][i + 1];
                } else {
                    offsetX = frames[idx][i + 1];
                }
                int offsetY = frames[idx][i + 2];
                int flipFlag = 0;
                if (sprites[spriteIdx].length == 6) {
                    int dim = sprites[spriteIdx][3] - sprites[spriteIdx][4];
                    switch (sprites[spriteIdx][5]) {
                        case 1:
                            flipFlag = mirrored ? 6 : sprites[spriteIdx][5];
                            if (dim != 0) {
                                if (mirrored) {
                                    offsetX += dim > 0 ? Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2) : -(Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2));
                                } else {
                                    offsetX += dim > 0 ? -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2)) : Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2);
                                }

                                offsetY += dim > 0 ? Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2) : -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2));
                            }
                            break;
                        case 2:
                            flipFlag = mirrored ? 5 : sprites[spriteIdx][5];
                            break;
                        case 3:
                            flipFlag = mirrored ? 7 : sprites[spriteIdx][5];
                            if (dim != 0) {
                                if (mirrored) {
                                    offsetX += dim > 0 ? Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2) : -(Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2));
                                } else {
                                    offsetX += dim > 0 ? -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2)) : Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2);
                                }

                                offsetY += dim > 0 ? Math.abs(sprites[spriteIdx][4] / 2 - sprites[spriteIdx][3] + sprites[spriteIdx][3] / 2) : -(Math.abs(sprites[spriteIdx][3] / 2 - sprites[spriteIdx][4] + sprites[spriteIdx][4] / 2));
                            }
                            break;
                        case 4:
                            flipFlag = mirrored ? 0 : sprites[spriteIdx][5];
                            break;
                        case 5:
                            flipFlag = mirrored ? 2 : sprites[spriteIdx][5];
                            break;
                    }
                } else {
                    flipFlag = mirrored ? 4 : 0;
                }

                // imageId[row][0] picks the image id; only the first column of each imageId row is
                // used here.
                queueByteSprite(imageId[sprites[spriteIdx][0]][0], drawX + offsetX, drawY + offsetY, sprites[spriteIdx], anchor, (byte)flipFlag, layer);
            }

        }
    }

    /**
     * Queues a sprite entry whose source region is frame[1] to frame[4]; x and y are narrowed to
     * short, so values outside -32768 to 32767 wrap.
     */
    public static void queueShortSprite(int imgId, int x, int y, short[] frame, int anchor, byte flipFlag, int layer) {
        if (isVisible(x, y, frame[3], frame[4], anchor)) {
            imageIndex[nextSlot] = (short)imgId;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            srcX[nextSlot] = frame[1];
            srcY[nextSlot] = frame[2];
            srcWidth[nextSlot] = frame[3];
            srcHeight[nextSlot] = frame[4];
            SpriteRenderer.anchor[nextSlot] = anchor;
            transform[nextSlot] = flipFlag;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            spriteType[nextSlot] = SPRITE;
            enqueue();
        }
    }

    /**
     * Same as queueShortSprite but the region values are read as signed bytes, so each must stay
     * within -128 to 127.
     */
    public static void queueByteSprite(int imgId, int x, int y, byte[] frame, int anchor, byte flipFlag, int layer) {
        if (isVisible(x, y, frame[3], frame[4], anchor)) {
            imageIndex[nextSlot] = (short)imgId;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            srcX[nextSlot] = (short)frame[1];
            srcY[nextSlot] = (short)frame[2];
            srcWidth[nextSlot] = (short)frame[3];
            srcHeight[nextSlot] = (short)frame[4];
            SpriteRenderer.anchor[nextSlot] = anchor;
            transform[nextSlot] = flipFlag;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            spriteType[nextSlot] = SPRITE;
            enqueue();
        }
    }

    /**
     * Has no visibility check; renderEntry draws the string only when type is TEXT (4), and any
     * other type uses the other fields of the slot instead.
     */
    public static void queueText(byte type, String txt, int x, int y, int anchor, int color, int layer) {
        text[nextSlot] = txt;
        spriteType[nextSlot] = type;
        posX[nextSlot] = (short)x;
        posY[nextSlot] = (short)y;
        SpriteRenderer.anchor[nextSlot] = anchor;
        SpriteRenderer.color[nextSlot] = color;
        SpriteRenderer.layer[nextSlot] = (short)layer;
        enqueue();
    }

    /**
     * The only queue method that sets arcWidth and arcHeight, so it is the one that fully fills
     * rounded-rectangle and arc entries.
     */
    public static void queueOutlineShape(byte type, int x, int y, int width, int height, int arcW, int arcH, boolean fill, int anchor, int color, int layer) {
        if (isVisible(x, y, width, height, anchor)) {
            spriteType[nextSlot] = type;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            drawWidth[nextSlot] = (short)width;
            drawHeight[nextSlot] = (short)height;
            arcWidth[nextSlot] = (short)arcW;
            arcHeight[nextSlot] = (short)arcH;
            filled[nextSlot] = fill;
            SpriteRenderer.anchor[nextSlot] = anchor;
            SpriteRenderer.color[nextSlot] = color;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            enqueue();
        }
    }

    /**
     * Writes neither filled nor the arc fields, so those keep the slot's earlier values; for
     * SHAPE_LINE the width and height become the line's end point.
     */
    public static void queueShape(byte type, int x, int y, int width, int height, int anchor, int color, int layer) {
        if (isVisible(x, y, width, height, anchor)) {
            spriteType[nextSlot] = type;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            drawWidth[nextSlot] = (short)width;
            drawHeight[nextSlot] = (short)height;
            SpriteRenderer.anchor[nextSlot] = anchor;
            SpriteRenderer.color[nextSlot] = color;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            enqueue();
        }
    }

    /**
     * Sets filled but not the arc fields, which suits SHAPE_RECT; a round rectangle or arc queued
     * here reuses the slot's earlier arc values.
     */
    public static void queueFilledRect(byte type, int x, int y, int width, int height, boolean fill, int anchor, int color, int layer) {
        if (isVisible(x, y, width, height, anchor)) {
            spriteType[nextSlot] = type;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            drawWidth[nextSlot] = (short)width;
            drawHeight[nextSlot] = (short)height;
            SpriteRenderer.color[nextSlot] = color;
            filled[nextSlot] = fill;
            SpriteRenderer.anchor[nextSlot] = anchor;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            enqueue();
        }
    }

    /**
     * Queues a whole group image; getGroupImage is called up to four times here, and each call
     * decodes the group's frames again.
     */
    public static void queueImage(int imgId, int x, int y, int anchor, byte flipFlag, int layer) {
        if (isVisible(x, y, getGroupImage(imgId).getWidth(), getGroupImage(imgId).getHeight(), anchor)) {
            imageIndex[nextSlot] = (short)imgId;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            srcX[nextSlot] = 0;
            srcY[nextSlot] = 0;
            srcWidth[nextSlot] = (short)getGroupImage(imgId).getWidth();
            srcHeight[nextSlot] = (short)getGroupImage(imgId).getHeight();
            SpriteRenderer.anchor[nextSlot] = anchor;
            transform[nextSlot] = flipFlag;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            spriteType[nextSlot] = SPRITE;
            enqueue();
        }
    }

    /**
     * Queues any region of image imgId; the region is stored as given and clamped only at draw
     * time by drawFrameRegion.
     */
    public static void queueSubImage(int imgId, int x, int y, int regionX, int regionY, int regionW, int regionH, int anchor, byte flipFlag, int layer) {
        if (isVisible(x, y, regionW, regionH, anchor)) {
            imageIndex[nextSlot] = (short)imgId;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            srcX[nextSlot] = (short)regionX;
            srcY[nextSlot] = (short)regionY;
            srcWidth[nextSlot] = (short)regionW;
            srcHeight[nextSlot] = (short)regionH;
            SpriteRenderer.anchor[nextSlot] = anchor;
            transform[nextSlot] = flipFlag;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            spriteType[nextSlot] = SPRITE;
            enqueue();
        }
    }

    /**
     * Reads data in rows of 5: table index, x offset, y offset, mirrored x offset, transform flag.
     * The table row supplies the unsigned source region x, y, w, h, and the type argument is used
     * as the image id. Mirroring flips bit 0 of the flag, so 4 becomes 5, which drawFrameRegion
     * maps from MIRROR to MIRROR_ROT180.
     */
    public static void queueFrames(byte type, int x, int y, boolean mirrored, byte[][] table, byte[] data, int layer) {
        int col = 0;

        for (int i = 0; i < data.length; i += 5) {
            col = toUnsigned(data[i]);
            queueSubImage(type, x + data[i + (mirrored ? 3 : 1)], y + data[i + 2], toUnsigned(table[col][0]), toUnsigned(table[col][1]), toUnsigned(table[col][2]), toUnsigned(table[col][3]), ANCHOR_BOTTOM_LEFT, mirrored ? (byte)(data[i + 4] ^ 1) : data[i + 4], layer);
        }

    }

    /**
     * Example: mask 5 (binary 101) with bit 2 gives (5 >> 2) & 1 = 1, so true.
     */
    public static boolean isBitSet(short mask, byte bit) {
        return (mask >> bit & 1) == 1;
    }

    /**
     * Maps a signed byte to 0 to 255; example: -1 gives 255.
     */
    public static int toUnsigned(byte value) {
        int unsigned = value;
        if (value < 0) {
            unsigned += 256;
        }

        return unsigned;
    }

    /**
     * Takes y as the bottom edge and derives the top as y - h; comparisons are inclusive, so
     * touching edges count. Example: (0, 10, 5, 5) and (5, 10, 5, 5) touch at x = 5 and return
     * true.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int top1 = y1 - h1;
        int top2 = y2 - h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1;
    }

    /**
     * Reads /dat/ resource s as a byte count of rows, then for each row a byte length and that
     * many bytes. Returns null if the resource is missing, and the partly filled table if reading
     * fails.
     */
    public byte[][] loadByteTable(String s) {
        InputStream inputStream = this.getClass().getResourceAsStream("/dat/" + s);
        if (inputStream == null) {
            System.out.println("找不到 " + s);
            return null;
        }
        DataInputStream dataStream = new DataInputStream(inputStream);

        byte[][] table = null;
        byte len1 = 0;
        byte len2 = 0;
        try {
            len1 = dataStream.readByte();
            table = new byte[len1][];
            for (int i = 0; i < len1; i++) {
                len2 = dataStream.readByte();
                table[i] = new byte[len2];
                for (int j = 0; j < len2; j++) {
                    table[i][j] = dataStream.readByte();
                }
            }
            dataStream.close();
            return table;
        } catch (Exception e) {
            System.out.println("not find file:" + s);
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Same format as loadByteTable with every count and value stored as a short.
     */
    public short[][] loadShortTable(String s) {
        InputStream inputStream = this.getClass().getResourceAsStream("/dat/" + s);
        if (inputStream == null) {
            System.out.println("找不到 " + s);
            return null;
        }
        DataInputStream dataStream = new DataInputStream(inputStream);

        short[][] table = null;
        short len1 = 0;
        short len2 = 0;
        try {
            len1 = dataStream.readShort();
            table = new short[len1][];
            for (int i = 0; i < len1; i++) {
                len2 = dataStream.readShort();
                table[i] = new short[len2];
                for (int j = 0; j < len2; j++) {
                    table[i][j] = dataStream.readShort();
                }
            }
            dataStream.close();
            return table;
        } catch (Exception e) {
            System.out.println("not find file:" + s);
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Three levels of signed-byte counts; the innermost count is multiplied by 3 because those
     * arrays hold triples, as drawByteGroup reads them.
     */
    public byte[][][] loadByteCube(String s) {
        InputStream inputStream = this.getClass().getResourceAsStream("/dat/" + s);
        if (inputStream == null) {
            System.out.println("找不到 " + s);
            return null;
        }
        DataInputStream dataStream = new DataInputStream(inputStream);

        byte[][][] table = null;
        byte len1 = 0;
        byte len2 = 0;
        int len3 = 0;
        try {
            len1 = dataStream.readByte();
            table = new byte[len1][][];
            for (int i = 0; i < len1; i++) {
                len2 = dataStream.readByte();
                table[i] = new byte[len2][];
                for (int j = 0; j < len2; j++) {
                    // Example: a stored count of 4 gives a 12-byte array, i.e. four (index, x, y)
                    // triples.
                    len3 = dataStream.readByte() * 3;
                    table[i][j] = new byte[len3];
                    for (int k = 0; k < len3; k++) {
                        table[i][j][k] = dataStream.readByte();
                    }
                }
            }
            dataStream.close();
            return table;
        } catch (Exception e) {
            System.out.println("not find file:" + s);
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Same layout as loadByteCube with shorts, producing the frames argument of drawShortGroup.
     */
    public short[][][] loadShortCube(String s) {
        InputStream inputStream = this.getClass().getResourceAsStream("/dat/" + s);
        if (inputStream == null) {
            System.out.println("找不到 " + s);
            return null;
        }
        DataInputStream dataStream = new DataInputStream(inputStream);

        short[][][] table = null;
        short len1 = 0;
        short len2 = 0;
        int len3 = 0;
        try {
            len1 = dataStream.readShort();
            table = new short[len1][][];
            for (int i = 0; i < len1; i++) {
                len2 = dataStream.readShort();
                table[i] = new short[len2][];
                for (int j = 0; j < len2; j++) {
                    len3 = dataStream.readShort() * 3;
                    table[i][j] = new short[len3];
                    for (int k = 0; k < len3; k++) {
                        table[i][j][k] = dataStream.readShort();
                    }
                }
            }
            dataStream.close();
            return table;
        } catch (Exception e) {
            System.out.println("not find file:" + s);
            e.printStackTrace();
        }
        return table;
    }

    /**
     * bound must be nonzero, or % throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        return Math.abs(random.nextInt()) % bound;
    }

    public static void clampStep(int curX, int curY, int targetX, int targetY, int stepX, int stepY) {
        int newX = 0;
        int newY = 0;
        if (Math.abs(curX - targetX) > stepX) {
            if (curX < targetX) {
                newX = curX + stepX;
            } else {
                newX = curX - stepX;
            }
        } else {
            newX = targetX;
        }

        if (Math.abs(curY - targetY) > stepY) {
            if (curY < targetY) {
                newY = curY + stepY;
            } else {
                newY = curY - stepY;
            }
        } else {
            newY = targetY;
        }

    }

    /**
     * Any letter other than uppercase A to D, including lowercase, gives 0.
     */
    public static int colorForLetter(char letter) {
        switch (letter) {
            case 'A':
                return 16711680;
            case 'B':
                return 3713525;
            case 'C':
                return 16770125;
            case 'D':
                return 5242747;
            default:
                return 0;
        }
    }

    /**
     * Requires loadImageData to have run so images is allocated; atlas entries are not cleared.
     */
    public static void clearAllImages() {
        for (int i = 0; i < images.length; i++) {
            clearImage(i);
        }

    }

    public static void clearImage(int index) {
        images[index] = null;
    }

    /**
     * Queues a sprite whose source region is region[0] to region[3] as x, y, w, h, read as signed
     * bytes.
     */
    public static void queueByteRegion(int imgId, int x, int y, byte[] region, int anchor, byte flipFlag, int layer) {
        if (isVisible(x, y, region[2], region[3], anchor)) {
            imageIndex[nextSlot] = (short)imgId;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            srcX[nextSlot] = (short)region[0];
            srcY[nextSlot] = (short)region[1];
            srcWidth[nextSlot] = (short)region[2];
            srcHeight[nextSlot] = (short)region[3];
            SpriteRenderer.anchor[nextSlot] = anchor;
            transform[nextSlot] = flipFlag;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            spriteType[nextSlot] = SPRITE;
            enqueue();
        }
    }

    /**
     * Same as queueByteRegion with a short region array, so coordinates can exceed 127.
     */
    public static void queueShortRegion(int imgId, int x, int y, short[] region, int anchor, byte flipFlag, int layer) {
        if (isVisible(x, y, region[2], region[3], anchor)) {
            imageIndex[nextSlot] = (short)imgId;
            posX[nextSlot] = (short)x;
            posY[nextSlot] = (short)y;
            srcX[nextSlot] = region[0];
            srcY[nextSlot] = region[1];
            srcWidth[nextSlot] = region[2];
            srcHeight[nextSlot] = region[3];
            SpriteRenderer.anchor[nextSlot] = anchor;
            transform[nextSlot] = flipFlag;
            SpriteRenderer.layer[nextSlot] = (short)layer;
            spriteType[nextSlot] = SPRITE;
            enqueue();
        }
    }

    /**
     * Draws one queued slot according to spriteType; it does not change nextSlot or queuedSlots.
     */
    public static void renderEntry(Graphics g, int slot) {
        int drawY = 0;
        switch (spriteType[slot]) {
            case SHAPE_ROUND_RECT:
                drawY = posY[slot];
                // Any anchor other than ANCHOR_TOP_LEFT treats posY as the bottom edge; example:
                // posY 100, height 20 is drawn from y 80.
                if (anchor[slot] != ANCHOR_TOP_LEFT) {
                    drawY = posY[slot] - drawHeight[slot];
                }

                g.setColor(color[slot]);
                if (filled[slot]) {
                    g.fillRoundRect(posX[slot], drawY, drawWidth[slot], drawHeight[slot], arcWidth[slot], arcHeight[slot]);
                } else {
                    g.drawRoundRect(posX[slot], drawY, drawWidth[slot], drawHeight[slot], arcWidth[slot], arcHeight[slot]);
                }
                break;
            case SHAPE_RECT:
                drawY = posY[slot];
                if (anchor[slot] != ANCHOR_TOP_LEFT) {
                    drawY = posY[slot] - drawHeight[slot];
                }

                g.setColor(color[slot]);
                if (filled[slot]) {
                    g.fillRect(posX[slot], drawY, drawWidth[slot], drawHeight[slot]);
                } else {
                    g.drawRect(posX[slot], drawY, drawWidth[slot], drawHeight[slot]);
                }
                break;
            case SHAPE_ARC:
                drawY = posY[slot];
                if (anchor[slot] != ANCHOR_TOP_LEFT) {
                    drawY = posY[slot] - drawHeight[slot];
                }

                g.setColor(color[slot]);
                if (filled[slot]) {
                    g.fillArc(posX[slot], drawY, drawWidth[slot], drawHeight[slot], arcWidth[slot], arcHeight[slot]);
                } else {
                    g.drawArc(posX[slot], drawY, drawWidth[slot], drawHeight[slot], arcWidth[slot], arcHeight[slot]);
                }
                break;
            case SHAPE_LINE:
                g.setColor(color[slot]);
                // drawWidth and drawHeight are used as the end point (x2, y2), not as a size.
                g.drawLine(posX[slot], posY[slot], drawWidth[slot], drawHeight[slot]);
                break;
            case TEXT:
                drawText(g, text[slot], posX[slot], posY[slot], anchor[slot], color[slot]);
                // Releases the string reference once drawn.
                text[slot] = null;
                break;
            case SPRITE:
                // Sprite entries pass their stored transform flag, which drawFrameRegion
                // translates into a transform constant.
                drawFrameRegion(g, imageIndex[slot], posX[slot], posY[slot], srcX[slot], srcY[slot], srcWidth[slot], srcHeight[slot], anchor[slot], transform[slot]);
        }

    }

    /**
     * Sets the colour and draws the string with the given Graphics anchor.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Looks up the image by id (tile grid for 100 and above, group image otherwise), maps the flag
     * to a transform, clamps the region to the image, and draws it.
     */
    public static void drawFrameRegion(Graphics g, int idx, int dx, int dy, int srcX, int srcY, int w, int h, int anchor, int flipFlag) {
        Image image = idx >= TILE_GROUP_BASE ? getTile(idx, 0) : getGroupImage(idx);
        int trans = 0;
        // Flags 1 to 7 map to transforms; 0 and any other value leave TRANSFORM_NONE.
        switch (flipFlag) {
            case 1:
                trans = TRANSFORM_ROT270;
                break;
            case 2:
                trans = TRANSFORM_ROT180;
                break;
            case 3:
                trans = TRANSFORM_ROT90;
                break;
            case 4:
                trans = TRANSFORM_MIRROR;
                break;
            case 5:
                trans = TRANSFORM_MIRROR_ROT180;
                break;
            case 6:
                trans = TRANSFORM_MIRROR_ROT90;
                break;
            case 7:
                trans = TRANSFORM_MIRROR_ROT270;
        }

        // Clamps the region to the right edge; example: image width 64, srcX 50, w 20 gives w 14.
        if (srcX + w >= image.getWidth()) {
            w = image.getWidth() - srcX;
        }

        if (srcY + h >= image.getHeight()) {
            h = image.getHeight() - srcY;
        }

        // Skips drawing when clamping leaves an empty region or the source origin is negative.
        if (w <= 0 || h <= 0 || srcX < 0 || srcY < 0) {
            return;
        }

        g.drawRegion(image, srcX, srcY, w, h, trans, dx, dy, anchor);
    }
}
