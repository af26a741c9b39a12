/*
 * Produces a NinePatchDrawable for either kind of bitmap through create9PatchDrawable. A compiled
 * nine-patch is passed straight through with the padding read out of its chunk. For a raw image,
 * the four 1-px edges are read into pixel arrays, turned into stretch divs and padding by readDivs
 * and readPadding, and serialized by buildChunk for the bitmap with the border cut off. All div
 * and padding values are measured in content pixels, so they line up with the cropped bitmap.
 */
package net.garrimex.ui.chunk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a NinePatchDrawable from a bitmap. A bitmap decoded from a compiled nine-patch carries
 * its own chunk, which is used as it is. A raw ".9.png" (as downloaded) still has its 1-px
 * border: black pixels on the top and left edges mark the stretchable areas, on the bottom and
 * right edges the content area (the padding). The border is read, cut off, and a chunk in the
 * platform's serialized Res_png_9patch layout is made from it.
 */
public class NinePatchChunk {

    /**
     * Res_png_9patch: 4 bytes of counts, 2 div offsets, 4 paddings and the colour offset.
     */
    private static final int HEADER_SIZE = 32;
    /**
     * Res_png_9patch::NO_COLOR: the region is not one plain colour and must be drawn.
     */
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable create9PatchDrawable(Context context, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        // A compiled bitmap already has no border, so its chunk and the padding stored in it are
        // used unchanged.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, readChunkPadding(chunk), srcName);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, a 2×2 bitmap cannot hold a 1-px border around any content. It gets a chunk
        // with no divs, which is a single region covering everything.
        if (width < 3 || height < 3) {
            // No room for a border: the whole bitmap stretches.
            return new NinePatchDrawable(context.getResources(), bitmap,
                    buildChunk(new ArrayList<Integer>(), new ArrayList<Integer>(), new Rect()), new Rect(), srcName);
        }
        // Each dimension loses one border pixel on each side; a 5×5 image gives 3×3 content.
        int contentWidth = width - 2;
        int contentHeight = height - 2;

        int[] top = new int[contentWidth];
        int[] bottom = new int[contentWidth];
        int[] left = new int[contentHeight];
        int[] right = new int[contentHeight];
        // Each edge read starts at offset 1 and spans width − 2 pixels, skipping the corners.
        // Index 0 of an edge therefore matches column 0 of the cropped content.
        bitmap.getPixels(top, 0, contentWidth, 1, 0, contentWidth, 1);
        bitmap.getPixels(bottom, 0, contentWidth, 1, height - 1, contentWidth, 1);
        // A stride of 1 with width 1 reads a column into the array, top to bottom.
        bitmap.getPixels(left, 0, 1, 0, 1, 1, contentHeight);
        bitmap.getPixels(right, 0, 1, width - 1, 1, 1, contentHeight);

        // The top edge gives the horizontal stretch divs and the left edge the vertical ones; the
        // bottom and right edges give the padding.
        List<Integer> xDivs = readDivs(top);
        List<Integer> yDivs = readDivs(left);
        Rect padding = new Rect();
        int[] xPadding = readPadding(bottom);
        int[] yPadding = readPadding(right);
        padding.left = xPadding[0];
        padding.right = xPadding[1];
        padding.top = yPadding[0];
        padding.bottom = yPadding[1];

        // Cuts off the border. The divs and padding above are already in content coordinates, so
        // they need no shift.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, contentWidth, contentHeight);
        return new NinePatchDrawable(context.getResources(), content, buildChunk(xDivs, yDivs, padding), padding, srcName);
    }

    /**
     * The start and end (exclusive) of every run of black pixels along one edge.
     */
    private static List<Integer> readDivs(int[] edge) {
        List<Integer> divs = new ArrayList<>();
        boolean inRun = false;
        for (int i = 0; i < edge.length; i++) {
            // Equality with Color.BLACK matches only opaque pure black (0xFF000000). Transparent
            // or any other colour counts as unmarked.
            boolean marked = edge[i] == Color.BLACK;
            if (marked != inRun) {
                // Records every change between marked and unmarked. For example, [white, black,
                // black, white] gives [1, 3].
                divs.add(i);
                inRun = marked;
            }
        }
        // A run that reaches the end is closed at the edge length, so the list always holds
        // start/end pairs.
        if (inRun) {
            divs.add(edge.length);
        }
        return divs;
    }

    /**
     * The space before the first and after the last black pixel of a padding edge; 0 and 0 when
     * the edge has no mark.
     */
    private static int[] readPadding(int[] edge) {
        int first = -1;
        int last = -1;
        for (int i = 0; i < edge.length; i++) {
            if (edge[i] == Color.BLACK) {
                if (first == -1) {
                    first = i;
                }
                last = i;
            }
        }
        if (first == -1) {
            return new int[]{0, 0};
        }
        // For example, an edge of length 5 marked black at 1 through 3 gives {1, 5 − 1 − 3} = {1,
        // 1}.
        return new int[]{first, edge.length - 1 - last};
    }

    /**
     * The chunk in native byte order: header, x divs, y divs, then one colour per region, all
     * NO_COLOR.
     */
    private static byte[] buildChunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        // n divs split an axis into n + 1 regions; 2 x divs and 2 y divs give 3 × 3 = 9 regions.
        int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);
        int xDivsOffset = HEADER_SIZE;
        // Each div takes 4 bytes. With 2 and 2 divs the offsets are 32, 40 and 48, and the whole
        // buffer is 48 + 9 × 4 = 84 bytes.
        int yDivsOffset = xDivsOffset + xDivs.size() * 4;
        int colorsOffset = yDivsOffset + yDivs.size() * 4;
        // readChunkPadding reads back with the same native order, so the ints agree in both
        // directions.
        ByteBuffer buffer = ByteBuffer.allocate(colorsOffset + numColors * 4).order(ByteOrder.nativeOrder());
        // The four header bytes: a leading 1, then the x-div, y-div and colour counts.
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) numColors);
        buffer.putInt(xDivsOffset);
        buffer.putInt(yDivsOffset);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(colorsOffset);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

    /**
     * The padding stored in a serialized chunk (left, right, top, bottom after the two offsets).
     */
    private static Rect readChunkPadding(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        Rect padding = new Rect();
        // Offset 12 is the 4 count bytes plus the two 4-byte offsets; the four paddings follow at
        // 4-byte steps.
        padding.left = buffer.getInt(12);
        padding.right = buffer.getInt(16);
        padding.top = buffer.getInt(20);
        padding.bottom = buffer.getInt(24);
        return padding;
    }
}
