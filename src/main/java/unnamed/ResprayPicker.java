/*
 * A horizontal colour carousel for respraying a car. load() builds the colour and price lists,
 * adding one extra entry for the default colour, and selects the car's saved colour or that
 * default. paint() shows five tinted tiles centred on the current entry, wrapping around the list,
 * with arrows on both sides and a frame around the middle tile. LEFT and RIGHT cycle the index
 * with wraparound and then call the onIndexChanged() hook. load() and layout() must run before
 * paint().
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ResprayPicker extends Component
{
  private int itemHeight;
  private CachedImage tileImage;
  /**
   * The five visible tiles, rebuilt by setIndex() on every move.
   */
  private CachedImage[] slots = new CachedImage[5];

  /**
   * Static, so each constructor call replaces the arrow shared by every picker.
   */
  private static CachedImage arrowImage;
  public int currentIndex = 0;

  private int[] colors;
  /**
   * Price per colour; the extra default entry costs 0.
   */
  private int[] prices;

  public ResprayPicker()
  {
    super(4, 10);
    try
    {
      arrowImage = new CachedImage("/imgs/arrow2.gpf");
      this.tileImage = new CachedImage("/imgs/q.gpf");
    }
    catch (Exception ex)
    {
      System.err.println("WARNING: Can't read respray image");
    }
  }

  public final void load(int carId, int defaultColor)
  {
    // Both arrays are one longer than the stored colour count, so the default colour fits at the
    // end.
    this.colors = new int[CareerStorage.getColourCount() + 1];
    this.prices = new int[CareerStorage.getColourCount() + 1];
    for (int i = 0; i < CareerStorage.getColourCount(); i++)
    {
      this.colors[i] = CareerStorage.getColourOr(i, defaultColor);
      this.prices[i] = CareerStorage.getColourPrice(i);
    }
    // the extra last entry holds the default colour
    this.colors[CareerStorage.getColourCount()] = defaultColor;
    this.prices[CareerStorage.getColourCount()] = 0;
    int index;
    // -1 means the car has no saved colour, so the default entry is selected; with 6 colours that
    // is index 6.
    if ((index = CareerStorage.getCarColour(carId)) == -1) {
      index = CareerStorage.getColourCount();
    }
    setIndex(index);
  }

  public final int getHeight()
  {
    return this.itemHeight;
  }

  public final void layout()
  {
    this.itemHeight = (this.tileImage.getImage().getHeight() + 2 * super.posY);
  }

  public final void paint(Graphics g, int dy)
  {
    Image img = this.tileImage.getImage();
    // Five tiles, each followed by a posX gap, plus a leading gap; for example a tile width of 20
    // and posX of 4 give 5*24+4 = 124.
    int totalWidth = 5 * (img.getWidth() + super.posX) + super.posX;
    int x2 = (this.owner.getWidth() - totalWidth) / 2;
    int y2 = (this.itemHeight - img.getHeight()) / 2 + this.baseY + dy;

    // five slots centred on the current index, wrapping around the list
    for (int i = 0; i < 5; i++)
    {
      int ci;
      // Slot i shows currentIndex - 2 + i, wrapped; at index 0, slot 0 shows length-2 and slot 1
      // shows length-1.
      if ((ci = this.currentIndex - (2 - i)) < 0) {
        ci = this.colors.length + ci;
      }
      else if (ci >= this.colors.length) {
        ci -= this.colors.length;
      }
      // The tile is fetched by passing that entry's colour to getImage.
      Image slotImg = this.slots[i].getImage(this.colors[ci]);
      g.drawImage(slotImg, x2 + i * (img.getWidth() + super.posX) + super.posX, y2, Graphics.TOP | Graphics.LEFT);
    }

    Image img2 = arrowImage.getImage();
    dy = (this.itemHeight - img2.getHeight()) / 2 + this.baseY + dy;
    // The right arrow is drawn just after the row, and the left arrow is the same image mirrored
    // and anchored at the row's left edge.
    g.drawRegion(img2, 0, 0, img2.getWidth(), img2.getHeight(), Sprite.TRANS_NONE, x2 + totalWidth, dy, Graphics.TOP | Graphics.LEFT);

    g.drawRegion(img2, 0, 0, img2.getWidth(), img2.getHeight(), Sprite.TRANS_MIRROR, x2, dy, Graphics.TOP | Graphics.RIGHT);

    g.setColor(0);
    int maxSide = Math.max(img.getWidth(), img.getHeight()); int side = maxSide + 4 - 1;
    // Outlines the middle slot (i = 2), 2 px outside the tile and as wide as its larger side.
    g.drawRect(x2 + 2 * (img.getWidth() + super.posX) + super.posX - 2, y2 - 2, side, side);
  }

  public final void setIndex(int index)
  {
    this.currentIndex = index;
    for (int i = 0; i < 5; i++)
    {
      if (this.slots[i] != null)
      {
        this.slots[i].release();
      }
      // Each slot is the whole tile (one slice as wide as the image), and the old slices are
      // released first.
      this.slots[i] = new ImageSlice(this.tileImage, this.tileImage.getImage().getWidth(), 0);
    }
  }

  public final boolean handleKey(int k)
  {
    switch (k)
    {
    case Canvas.LEFT:
      // LEFT at index 0 wraps to the last entry, and RIGHT at the last entry wraps to 0; other
      // keys go to the base class.
      if (this.currentIndex > 0)
        setIndex(this.currentIndex - 1);
      else
        setIndex(this.colors.length - 1);
      onIndexChanged(this.currentIndex, this.colors[this.currentIndex]);
      return true;
    case Canvas.RIGHT:
      if (this.currentIndex < this.colors.length - 1)
        setIndex(this.currentIndex + 1);
      else
        setIndex(0);
      onIndexChanged(this.currentIndex, this.colors[this.currentIndex]);
      return true;
    }

    return super.handleKey(k);
  }

  /**
   * Does nothing here; subclasses override it to react to the new index and colour.
   */
  public void onIndexChanged(int index, int colour)
  {
  }

  public final void release()
  {
    if (this.slots != null)
      for (int i = 0; i < this.slots.length; i++)
        this.slots[i].release();
    if (this.tileImage != null)
      this.tileImage.release();
    if (arrowImage != null)
      arrowImage.release();
  }
}
