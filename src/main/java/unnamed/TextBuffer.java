package unnamed;

  /**
   * <p>
   * Mutable character buffer for GUI text.
   * </p>
   */
public final class TextBuffer {

  /**
   * Indexed by a digit value from 0 to 9.
   */
  private static char[] DIGITS = { 0x00000030, 0x00000031, 0x00000032,
      0x00000033, 0x00000034, 0x00000035, 0x00000036, 0x00000037,
      0x00000038, 0x00000039 };

  public char[] chars;

  /**
   * Constructs a text buffer.
   */
  public TextBuffer(String text) {
    // Null is rejected, and an empty string gives a zero-length buffer.
    if (text != null) {
      chars = text.toCharArray();
    } else {
      throw new IllegalArgumentException("Empty string");
    }
  }

  /**
   * Creates a buffer filled with spaces.
   * 
   * @param size
   *          Buffer size.
   */
  public TextBuffer(int size) {
    this.chars = new char[size];
    for (int i = 0; i < chars.length; i++) {
      chars[i] = ' ';
    }
  }

  /**
   * Gets a char at the specified location.
   * 
   * @param index
   *          Position.
   * @return Character.
   */
  public final char charAt(int index) {
    return chars[index];
  }

  public final void setCharAt(int index, char c) {
    chars[index] = c;
  }

  /**
   * Returns the length, in characters, of this buffer.
   * 
   * @return Length.
   */
  public final int length() {
    return chars.length;
  }

  public final String toString() {
    return new String(chars);
  }

  /**
   * Writes a number into specified location.
   * 
   * @param n
   *          The number.
   * @param count
   *          Count of digits to write (-1 for auto).
   * @param start
   *          Where to start writing buffer.
   * @param right
   *          Width of the field.
   */
  public final void writeNumber(int n, int count, int start, int right) {
    // Writes right-aligned into chars[start] to chars[start + right - 1]. The sign is dropped.
    // With count -1, writing stops after the last significant digit and the rest of the field is
    // blanked. A fixed count pads with zeros. For example, n 42, count -1, start 0, right 5 gives
    // "   42". n 7, count 3, right 5 gives "  007".
    char[] chars = this.chars;
    int c = 0;
    if (count == -1) {
      c = right;
    } else {
      c = count;
    }
    int i;
    for (i = 0; i < c; i++) {
      int digit = Math.abs(n % 10);
      int pos = start + (right - 1) - i;
      chars[pos] = DIGITS[digit];
      n /= 10;
      if (n == 0 && count == -1) {
        i++;
        break;
      }
    }
    for (int j = start + right - i - 1; j >= start; j--) {
      chars[j] = ' ';
    }
  }

  public final boolean equals(Object obj) {
    return obj.toString().equals(this.toString());
  }
}
