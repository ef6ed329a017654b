package unnamed;

import javax.microedition.lcdui.Image;

  /**
   * <p>
   * An image derived from slicing a sprite image.
   * </p>
   */
public final class ImageSlice extends CachedImage {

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
  public final Image loadImage(int size, int maxSize, int colors) {
    Image a = src.getImage();
    setDimensions(frameWidth, a.getHeight(), 32);
    if (maxSize == 0) {
      maxSize = knownSize;
    }
    trimCache(maxSize, memoryLimit);
    Image b = null;
    if ((colors & 0xffffff) == 0) {
      b = Image.createImage(a, frameWidth * frameNo, 0, frameWidth, a
          .getHeight(), 0);
    } else {
      b = Painter.tintImage(a, frameWidth * frameNo, 0, frameWidth, a
          .getHeight(), colors);
    }
    return b;
  }
}
