/*
 * Zero-fills the tail of a buffer from a start index and returns how many bytes it filled, and
 * counts trailing zero bytes to recover a padding length.
 */
package unnamed;

public final class ZeroBytePadding {
  public final int pad(byte[] byteValue, int startIndex) {
    int padLength = byteValue.length - startIndex;
    while (startIndex < byteValue.length)
      byteValue[startIndex++] = (byte) 0;
    return padLength;
  }

  public final int getPadLength(byte[] byteValue) throws DecodingException {
    int position = byteValue.length;
    // Counts zeros back from the end: [1, 2, 0, 0] gives 2, and an all-zero array gives its full
    // length.
    while (position > 0 && byteValue[position - 1] == 0)
      position--;
    return byteValue.length - position;
  }
}
