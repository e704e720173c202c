/*
 * Exposes a width-by-height window, at left and top, of a one-byte-per-pixel luminance plane whose
 * rows are dataWidth apart, for ZXing decoding. The constructor checks the window's right and
 * bottom edges and can mirror the window rows once. getRow, getMatrix and renderBitmap then read
 * the same array using the offset (row + top) * dataWidth + left.
 */
package com.galdavik.custom;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A source which represents a cropped region of an existing YUV source.
 */
public final class CroppedYuvSource extends LuminanceSource {

  /**
   * Held by reference, so mirroring writes into the caller's array.
   */
  private final byte[] data;
  private final int dataWidth;
  private final int dataHeight;
  private final int left;
  private final int top;

  public CroppedYuvSource(byte[] data, int dataWidth, int dataHeight,
                          int left, int top, int width, int height,
                          boolean isReverseHorizontal) {
    super(width, height);

    if (left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }
    this.data = data;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
    if (isReverseHorizontal) {
      mirrorRows(width, height);
    }
  }

  /**
   * Each window row is reversed only within its own span, so pixels outside the window stay put.
   * For width 5 the loop swaps offsets 0 and 4, then 1 and 3, and leaves the middle pixel alone.
   */
  private void mirrorRows(int width, int height) {
    byte[] data = this.data;
    int position = top * dataWidth + left;
    for (int y = 0; y < height; y++) {
      int middle = position + width / 2;
      int start = position;
      int end = position + width - 1;
      while (start < middle) {
        byte temp = data[start];
        data[start] = data[end];
        data[end] = temp;
        start++;
        end--;
      }
      position += dataWidth;
    }
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();
    // When the window covers the whole image, the backing array itself is returned, so changes to
    // the result also change this source.
    if (width == dataWidth && height == dataHeight) {
      return data;
    }

    int area = width * height;
    byte[] matrix = new byte[area];
    int inputOffset = top * dataWidth + left;
    // Full-width windows are contiguous rows, so one copy of width * height bytes from the
    // window's first row is enough.
    if (width == dataWidth) {
      System.arraycopy(data, inputOffset, matrix, 0, area);
      return matrix;
    }
    byte[] data = this.data;
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      System.arraycopy(data, inputOffset, matrix, outputOffset, width);
      inputOffset += dataWidth;
    }
    return matrix;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    // A caller's buffer is reused only when it is long enough; otherwise a new array is returned.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // With dataWidth 640, left 10 and top 20, row 5 starts at (5 + 20) * 640 + 10 = 16010.
    int offset = (y + top) * dataWidth + left;
    System.arraycopy(data, offset, row, 0, width);
    return row;
  }

  public Bitmap renderBitmap() {
    int width = getWidth();
    int height = getHeight();
    int[] argb = new int[width * height];
    byte[] data = this.data;
    int offset = top * dataWidth + left;
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      for (int x = 0; x < width; x++) {
        int grey = data[offset + x] & 0xff;
        // Multiplying by 0x00010101 copies the grey byte into red, green and blue, and the top
        // byte sets full alpha, so grey 0x80 gives 0xFF808080.
        argb[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
      }
      offset += dataWidth;
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(argb, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
