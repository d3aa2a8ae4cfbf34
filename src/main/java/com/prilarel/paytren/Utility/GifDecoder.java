/*
 * Parses a GIF stream into a list of full-screen ARGB_4444 bitmaps with per-frame delays. read
 * resets state, readHeader takes the signature, screen descriptor and global color table, then
 * readContents walks the blocks. A graphic control extension sets delay, transparency and disposal
 * for the next image, and each image descriptor goes through readFrame, decodeLzw and
 * composeFrame. saveState then carries that frame's disposal, rectangle and bitmap into the next
 * one. Failures are recorded in status rather than thrown, and each reading loop stops once
 * isError is true. Callers fetch frames and delays by index afterwards.
 */
package com.prilarel.paytren.Utility;

import android.graphics.Bitmap;

import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.AesStrings;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {

    /**
     * 0 means no error, 1 a read or format error, 2 a null stream; read returns it.
     */
    protected int status;
    protected InputStream inputStream;
    protected int screenWidth;
    protected int screenHeight;
    protected boolean globalHasTable;
    /**
     * Entry count of the global table, 2^(n+1) from the low three bits of the screen descriptor's
     * packed byte.
     */
    protected int colorTableSize;
    protected int backgroundIndex;
    protected int aspectRatio;
    protected int[] globalColorTable;
    protected int[] localColorTable;
    /**
     * Points at the local table when the frame has one and at the global table otherwise;
     * readFrame temporarily zeroes its transparent entry.
     */
    protected int[] activeColorTable;
    /**
     * Despite the name, holds a color value taken from the global table, not an index.
     */
    protected int backgroundColorIndex;
    protected Bitmap previousFrame;
    protected Bitmap currentImage;
    protected boolean hasTransparency = false;
    /**
     * In milliseconds: the GIF value in hundredths of a second times 10.
     */
    protected int delay = 0;
    protected int transparentIndex = 0;
    protected int disposalMethod = 0;
    protected int frameCount;
    protected Vector<Frame> frames;
    protected int frameX;
    protected int frameY;
    protected int frameWidth;
    protected int frameHeight;
    protected boolean hasLocalColorTable;
    /**
     * Disposal method of the previous frame; composeFrame uses it to choose the canvas the new
     * frame is drawn over.
     */
    protected int lastDisposal = 0;
    protected boolean interlaced;
    protected int localColorTableSize;
    /**
     * 256 bytes because a sub-block's size byte is at most 255.
     */
    protected byte[] block = new byte[256];
    protected int blockSize = 0;
    /**
     * The three LZW tables are sized for 12-bit codes (4096 entries) and are allocated once, then
     * reused for every frame.
     */
    protected short[] prefixTable;
    protected byte[] suffixTable;
    protected byte[] pixelStack;
    /**
     * Color indices of the current frame, row by row, frameWidth per row.
     */
    protected byte[] indexPixels;
    protected int prevBackground;
    /**
     * Stays 1 unless the application extension supplies a loop count.
     */
    protected int loopCountDefault = 1;

    /**
     * The previous frame's rectangle, which disposal method 2 clears.
     */
    protected int prevFrameX;
    protected int prevFrameY;
    protected int prevFrameWidth;
    protected int prevFrameHeight;

    /**
     * When is is null, is.close() throws a NullPointerException that the catch swallows, so status
     * 2 is still returned.
     */
    public int read(InputStream is) {
        reset();
        if (is != null) {
            inputStream = is;
            readHeader();
            if (!isError()) {
                readContents();
                if (frameCount < 0) {
                    status = 1;
                }
            }
        } else {
            status = 2;
        }
        try {
            is.close();
        } catch (Exception ex) {
        }
        return status;
    }

    /**
     * Returns -1 for an out-of-range index; the result is also stored in the delay field.
     */
    public int getDelay(int i) {
        delay = -1;
        if ((i >= 0) && (i < frameCount)) {
            delay = ((Frame) frames.elementAt(i)).delay;
        }
        return delay;
    }

    public Bitmap getFrame(int i) {
        if (frameCount <= 0) {
            return null;
        }
        // The index wraps, so with 5 frames getFrame(7) returns frame 2.
        int n = i % frameCount;
        return ((Frame) frames.elementAt(n)).image;
    }

    /**
     * Builds the full-screen pixels for the frame just decoded: start from the canvas the previous
     * disposal calls for, then paint the frame's indices through activeColorTable.
     */
    protected void composeFrame() {
        int width = screenWidth;
        int height = screenHeight;
        int[] dest = new int[width * height];
        // lastDisposal 0 (first frame, or a previous frame without a graphic control block) leaves
        // dest all zero, that is fully transparent; 1 keeps the previous bitmap as the base.
        if (lastDisposal > 0) {
            // Disposal 3 bases the canvas on an older frame: frameCount already counts the current
            // frame, so with frameCount 4 this picks getFrame(1); with frameCount 2 or less the
            // canvas stays blank.
            if (lastDisposal == 3) {
                int i = frameCount - 2;
                if (i > 0) {
                    previousFrame = getFrame(i - 1);
                } else {
                    previousFrame = null;
                }
            }
            if (previousFrame != null) {
                previousFrame.getPixels(dest, 0, width, 0, 0, width, height);
                if (lastDisposal == 2) {
                    // clear the previous frame's area to the background, or to transparent
                    int fill = !hasTransparency ? prevBackground : 0;
                    for (int i = 0; i < prevFrameHeight; i++) {
                        int xstart = (prevFrameY + i) * width + prevFrameX;
                        int xend = xstart + prevFrameWidth;
                        for (int j = xstart; j < xend; j++) {
                            dest[j] = fill;
                        }
                    }
                }
            }
        }
        // Interlaced rows arrive in four passes: start 0 step 8, start 4 step 8, start 2 step 4,
        // start 1 step 2; for a height of 10 the rows come out as 0,8,4,2,6,1,3,5,7,9.
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frameHeight; i++) {
            int line = i;
            if (interlaced) {
                if (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameY;
            // Rows below the screen are dropped.
            if (line < screenHeight) {
                int j = line * width;
                int dx = j + frameX;
                int dlim = dx + frameWidth;
                // Clips at the right screen edge: with width 100, frameX 90 and frameWidth 20 only
                // 10 pixels are drawn, while sx still starts each row at i * frameWidth, so the
                // clipped indices are skipped.
                if (width + j < dlim) {
                    dlim = j + width;
                }
                int sx = i * frameWidth;
                while (dx < dlim) {
                    int index = indexPixels[(sx++)] & 0xFF;
                    int c = activeColorTable[index];
                    // Zero entries, meaning the zeroed transparent index or table slots past the
                    // color count, leave the underlying pixel showing through.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }
        // Replaces the bitmap readFrame allocated with one built from dest.
        currentImage = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_4444);
    }

    // LZW-decodes the image data of the current frame into indexPixels
    protected void decodeLzw() {
        // indexPixels only grows, so a smaller later frame reuses the larger buffer.
        int npix = frameWidth * frameHeight;

        if ((indexPixels == null) || (indexPixels.length < npix)) {
            indexPixels = new byte[npix];
        }
        if (prefixTable == null) prefixTable = new short[4096];
        if (suffixTable == null) suffixTable = new byte[4096];
        if (pixelStack == null) pixelStack = new byte[4097];

        int initCodeSize = readByte();

        // For a minimum code size of 2: clear is 4, end of information 5, first free code 6, and
        // codes start 3 bits wide with mask 7.
        int clear = 1 << initCodeSize;

        int end_of_information = clear + 1;

        int available = clear + 2;

        int old_code = -1;

        int code_size = initCodeSize + 1;

        int code_mask = (1 << code_size) - 1;

        // Root codes below clear map to themselves as single pixels.
        for (int code = 0; code < clear; code++) {
            prefixTable[code] = 0;

            suffixTable[code] = ((byte) code);
        }

        int datum = 0;
        int first = 0;
        int top = 0;
        int pixelIndex = 0;
        int blockIndex = 0;
        int block_position = 0;
        int bits = 0;

        // pixelStack holds the current code's string in reverse; each pass pops one pixel, and
        // only when it is empty are more bits read and decoded.
        for (int i = 0; i < npix; ) {
            if (top == 0) {
                // Codes are packed least significant bit first, so each new byte is shifted above
                // the bits already held in datum.
                if (bits < code_size) {
                    if (block_position == 0) {
                        block_position = readBlock();
                        // A zero-length sub-block (or end of stream) ends decoding early; the
                        // pixels not reached are zero-filled after the loop.
                        if (block_position <= 0) {
                            break;
                        }
                        blockIndex = 0;
                    }
                    datum += (block[blockIndex] & 0xFF) << bits;

                    bits += 8;

                    blockIndex++;

                    block_position--;
                    continue;
                } else {
                    int code = datum & code_mask;
                    datum >>= code_size;

                    bits -= code_size;

                    // A code past the next free slot cannot be valid, so decoding stops as it does
                    // at end of information.
                    if ((code > available) || (code == end_of_information)) {
                        break;
                    }
                    if (code == clear) {
                        code_size = initCodeSize + 1;

                        code_mask = (1 << code_size) - 1;

                        available = clear + 2;

                        old_code = -1;
                        continue;
                    } else if (old_code == -1) {
                        pixelStack[top] = suffixTable[code];
                        old_code = code;
                        top = top + 1;
                        first = old_code;
                        continue;
                    } else {
                        int in_code = code;
                        // A code equal to the next free slot is the previous string plus its own
                        // first pixel, so that pixel is pushed first and the previous code is
                        // expanded.
                        if (code == available) {
                            pixelStack[top] = ((byte) first);
                            top++;
                            code = old_code;
                        }
                        // Follows the prefix chain back to a root, pushing one suffix per step,
                        // which leaves the string reversed on the stack.
                        while (code > clear) {
                            pixelStack[top] = suffixTable[code];
                            top++;
                            code = prefixTable[code];
                        }
                        int last = suffixTable[code];
                        first = last & 0xFF;

                        // The table holds at most 4096 entries; once full, decoding of this frame
                        // stops.
                        if (available >= 4096) {
                            break;
                        }
                        pixelStack[top] = (byte) last;
                        top++;
                        prefixTable[available] = ((short) old_code);

                        suffixTable[available] = ((byte) last);available++;
                        // The code width grows when the next free slot reaches a power of two: at
                        // width 3 with mask 7, available 8 gives width 4 and mask 7 + 8 = 15, up
                        // to 12 bits.
                        if (((available & code_mask) == 0) && (available < 4096)) {
                            code_size++;

                            code_mask += available;
                        }
                        old_code = in_code;
                    }
                }
            }
            top--;
            indexPixels[pixelIndex] = pixelStack[top];
            i++;
            pixelIndex++;
        }
        int i;
        // Any pixels the data did not cover become index 0.
        for (i = pixelIndex; i < npix; i++) {
            indexPixels[i] = 0;
        }
    }

    protected boolean isError() {
        return status != 0;
    }

    protected void readContents() {
        boolean done = false;
        // Dispatches on GIF block introducers: 0x3B (59) trailer, 0x21 (33) extension, 0x2C (44)
        // image descriptor; any other byte, including -1 at end of stream, sets status 1.
        while ((!done) && (!isError())) {
            int code = readByte();
            switch (code) {
                case 59:
                    done = true;
                    break;
                case 33:
                    code = readByte();
                    String app;

                    // Extension labels: 0xF9 graphic control, 0xFF application, 0xFE comment, 0x01
                    // plain text; only the first two are parsed, the rest are skipped sub-block by
                    // sub-block.
                    switch (code) {
                        case 249:
                            readGraphicControl();
                            break;

                        case 255:
                            readBlock();
                            app = "";
                            for (int i = 0; i < 11; i++) {
                                app = app + (char) block[i];
                            }
                            // The first 11 bytes of the application block are its identifier; only
                            // a match with the decoded string reads the loop count.
                            if (app.equals(AesStrings.decode(""))) {
                                readNetscapeExtension();
                            } else {
                                skipBlocks();
                            }
                            break;
                        case 254:
                            skipBlocks();
                            break;
                        case 1:
                            skipBlocks();

                            break;
                        default:
                            skipBlocks();
                    }
                    break;
                case 44:
                    readFrame();
                    break;
                default:
                    status = 1;
            }
        }
    }

    protected void readFrame() {
        frameX = readShort();
        frameY = readShort();
        frameWidth = readShort();
        frameHeight = readShort();

        // Packed byte: 0x80 means a local table follows, 0x40 means interlaced, and the low 3 bits
        // n give 2^(n+1) colors, for example 7 gives 256.
        int packed = readByte();
        hasLocalColorTable = ((packed & 0x80) != 0);

        localColorTableSize = ((int) Math.pow(2.0D, (packed & 0x7) + 1));

        interlaced = ((packed & 0x40) != 0);

        if (hasLocalColorTable) {
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        } else {
            activeColorTable = globalColorTable;
            // With no local table, a background index equal to the transparent index makes the
            // background 0, transparent.
            if (backgroundIndex == transparentIndex) {
                backgroundColorIndex = 0;
            }
        }
        int save = 0;
        // The transparent entry is zeroed so composeFrame leaves those pixels alone, then restored
        // below because the table may be the shared global one.
        if (hasTransparency) {
            save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
        }
        if (activeColorTable == null) {
            status = 1;
        }
        if (isError()) {
            return;
        }
        decodeLzw();

        skipBlocks();
        if (isError()) {
            return;
        }
        // Counted before composing because composeFrame's disposal-3 lookup relies on frameCount
        // including this frame.
        frameCount += 1;

        currentImage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);

        composeFrame();
        frames.addElement(new Frame(currentImage, delay));
        if (hasTransparency) {
            activeColorTable[transparentIndex] = save;
        }
        // Must come after the frame is stored: it moves this frame's state into the prev fields
        // and clears the per-frame extension values.
        saveState();
    }

    protected void readGraphicControl() {
        int packed = 0;
        // Skips the block size byte; the final readByte consumes the block terminator.
        readByte();
        packed = readByte();

        // Disposal sits in bits 2 to 4, so packed 0x09 gives disposal 2 with the transparency flag
        // set; 0 (unspecified) is treated as 1.
        disposalMethod = ((packed & 0x1C) >> 2);
        if (disposalMethod == 0) {
            disposalMethod = 1;
        }
        hasTransparency = ((packed & 0x1) != 0);

        // 5 hundredths of a second become 50 ms.
        delay = (readShort() * 10);

        transparentIndex = readByte();

        readByte();
    }

    protected void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id = id + (char) readByte();
        }
        // Only a prefix match of the 6 signature bytes against the decoded string is required.
        if (!id.startsWith(BankKeys.decode(""))) {
            status = 1;
            return;
        }
        readLogicalScreenDescriptor();
        if ((globalHasTable) && (!isError())) {
            globalColorTable = readColorTable(colorTableSize);
            backgroundColorIndex = globalColorTable[backgroundIndex];
        }
    }

    protected void readLogicalScreenDescriptor() {
        screenWidth = readShort();
        screenHeight = readShort();

        int packed = readByte();
        globalHasTable = ((packed & 0x80) != 0);

        // 2 << n equals 2^(n+1), matching the local table rule: n = 7 gives 256.
        colorTableSize = (2 << (packed & 0x7));

        backgroundIndex = readByte();

        aspectRatio = readByte();
    }

    /**
     * InputStream.read returns -1 at end of stream without throwing, so end of data yields -1 and
     * only an exception sets status 1 here.
     */
    protected int readByte() {
        int curByte = 0;
        try {
            curByte = inputStream.read();
        } catch (Exception e) {
            status = 1;
        }
        return curByte;
    }

    protected int readShort() {
        int i = readByte();
        int j = readByte();
        // Little-endian: bytes 0x40 then 0x01 give 320.
        return i | j << 8;
    }

    /**
     * Loops because read may return fewer bytes than asked; returns the count read, 0 for a
     * terminator, and sets status 1 on a short block.
     */
    protected int readBlock() {
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                while (n < blockSize) {
                    count = inputStream.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < blockSize) {
                status = 1;
            }
        }
        return n;
    }


    /**
     * Consumes sub-blocks up to and including the zero-length terminator.
     */
    protected void skipBlocks() {
        do {
            readBlock();
        } while ((blockSize > 0) && (!isError()));
    }

    public int getLoopCount() {
        return loopCountDefault;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * The result always has 256 slots with unused ones left 0, and each color is opaque: r 0x12, g
     * 0x34, b 0x56 give 0xFF123456; returns null after a short read, with status 1.
     */
    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            int count = 0;
            while (n < nbytes) {
                count = inputStream.read(c, n, nbytes - n);
                if (count == -1) {
                    break;
                }
                n += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) {
            status = 1;
        } else {
            tab = new int[256];

            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = c[j] & 0xFF;
                int g = c[(j + 1)] & 0xFF;
                int b = c[(j + 2)] & 0xFF;
                j += 3;
                tab[i] = (0xFF000000 | r << 16 | g << 8 | b);
                i++;
            }
        }
        return tab;
    }

    /**
     * Only the fields set here are cleared for a new stream.
     */
    protected void reset() {
        status = 0;
        frameCount = 0;
        frames = new Vector();
        globalColorTable = null;
        localColorTable = null;
    }

    /**
     * A frame without its own graphic control block therefore starts with disposal 0, no
     * transparency and delay 0.
     */
    protected void saveState() {
        lastDisposal = disposalMethod;

        prevBackground = backgroundColorIndex;

        prevFrameX = frameX;
        prevFrameY = frameY;
        prevFrameWidth = frameWidth;
        prevFrameHeight = frameHeight;

        previousFrame = currentImage;

        disposalMethod = 0;
        hasTransparency = false;
        delay = 0;
        localColorTable = null;
    }

    /**
     * A sub-block starting with 1 carries a 16-bit little-endian loop count, for example 1, 0x0A,
     * 0x00 gives 10.
     */
    protected void readNetscapeExtension() {
        do {
            readBlock();
            if (block[0] == 1) {
                loopCountDefault = (block[1] & 0xFF | (block[2] & 0xFF) << 8);
            }
        } while ((blockSize > 0) && (!isError()));
    }

    private static class Frame {
        public int delay;
        public Bitmap image;

        public Frame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    // Reverses the XOR obfuscation of a string, alternating two keys from the end
    public static String decodeString(String obfusked) {
        // Same end-first alternating XOR as in the other helpers, with 0x52 on the last char and
        // 0x5c on the one before.
        final char xorKey1 = (char) 0x52;
        final char xorKey2 = (char) 0x5c;
        char[] c = new char[obfusked.length()];
        for (int i = obfusked.length()-1; i >= 0; i--) {
            c[i] = (char) (obfusked.charAt(i) ^ xorKey1);
            if ((--i) < 0) break;
            c[i] = (char) (obfusked.charAt(i) ^ xorKey2);
        }
        return new String(c);
    }

    public static String decode(String obfusked) {
        return decodeString(obfusked);
    }

    public static String decodeText(String obfusked) {
        return decodeString(obfusked);
    }
}
