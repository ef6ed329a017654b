package unnamed;

import javax.microedition.lcdui.Image;

  /**
   * <p>
   * An image derived from slicing a sprite image.
   * </p>
   */
public final class ImageSlice extends CachedImage {

  /**
   * frameWidth and frameNo are narrowed to short and byte, so a width over 32767 or a frame over
   * 127 does not survive the cast.
   */
  private CachedImage src;

  private short frameWidth;

  private byte frameNo;

  /**
   * <p>
   * Constructs an image slice.
   * </p>
   * 
   * @param s
   *          The parent sprite.
   * @param width
   *          The slice width.
   * @param frame
   *          The animation frame, 0-based.
   */
  public ImageSlice(CachedImage s, int width, int frame) {
    src = s;
    frameWidth = (short) width;
    frameNo = (byte) frame;
  }

  /**
   * <p>
   * Gets the image.
   * </p>
   * 
   * @return Image.
   */
  public final Image loadImage(int index, int imageSize, int colour) {
    Image strip = src.getImage();
    setDimensions(frameWidth, strip.getHeight(), 32);
    if (imageSize == 0) {
      // A size of 0 falls back to knownSize.
      imageSize = knownSize;
    }
    trimCache(imageSize, memoryLimit);
    Image frame = null;
    // Only the low 24 bits are tested, so a colour that is black in those bits gives a plain cut
    // whatever its top byte holds.
    if ((colour & 0xffffff) == 0) {
      // Frames sit side by side in one strip: frame n starts at x = frameWidth * n. For example,
      // width 24 and frame 3 give x = 72.
      frame = Image.createImage(strip, frameWidth * frameNo, 0, frameWidth, strip
          .getHeight(), 0);
    } else {
      frame = Painter.tintImage(strip, frameWidth * frameNo, 0, frameWidth, strip
          .getHeight(), colour);
    }
    return frame;
  }
}
