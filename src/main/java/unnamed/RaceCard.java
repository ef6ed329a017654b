/*
 * Displays one race as a list card with three looks: unfocused it shows only its wrapped name, and
 * focused it shows either a standings panel over the highlight image or a track map with the route
 * outline, start and finish markers, a rotating car sprite, laps, price and tuning icons. layout()
 * must run before getHeight() or paint(), because it builds the name label, wraps the info label
 * and computes all three heights. Focus changes set expanded, and losing focus releases images.
 * getCarFrame() cuts the car strip into frames the first time it is needed, and onEnter() steps
 * the angle that picks the frame.
 */
package unnamed;

import dare.mobile.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceCard extends Component
{
  private Image trackImage;
  private Image highlightImage;
  private CachedImage carImage;
  public boolean expanded;
  private int position;
  private Race race;
  private RecordEntry track;
  private int collapsedHeight;
  private int expandedHeight;
  private int unselectedHeight;
  private TextWrapper nameLabel;
  /**
   * Each pair of entries at i and i+1 (i even), read together with trackYs, is one outline
   * segment; paint steps through them two at a time.
   */
  private short[] trackXs;
  private short[] trackYs;
  /**
   * Added to every track point and to the start and end positions, on top of the scroll offset
   * passed to paint.
   */
  private int offsetX;
  private int offsetY;
  private Screen screen;
  private GameFont menuFont = Midlet.getMenuFont();
  private GameFont smallFont = Midlet.getSmallFont();
  private CachedImage[] carFrames;
  private int frameWidth;
  /**
   * Starts at 1 so onEnter() yields frame 0 for any angle before the car strip has been cut.
   */
  private int frameCount = 1;
  private int angle = 0;
  private int frameIndex = 0;
  private Node startPos;
  private Node endPos;
  private TextBuffer raceText;
  private TextBuffer priceText;
  private TextBuffer lapsText;
  /**
   * These marker images are static, so every RaceCard shares them and release() on any card
   * releases them for all.
   */
  private static CachedImage startImage = new CachedImage("/imgs/start.gpf");

  private static CachedImage finishImage = new CachedImage("/imgs/finish.gpf");

  private static CachedImage tuningImage = new CachedImage("/imgs/tuning.gpf");

  private static CachedImage cupImage = new CachedImage("/imgs/cup.gpf");
  private TextWrapper infoLabel;
  private boolean showStandings;
  private TextBuffer[] standings;
  private boolean detailed;

  public RaceCard(Screen screen, int position, Race race, RecordEntry track, Image trackImage, Image highlightImage, boolean selected, short[] trackXs, short[] trackYs, int offsetX, int offsetY, Node startPos, Node endPos, boolean showStandings, TextBuffer[] standings, boolean detailed)
  {
    super(4, 4);

    this.position = position;
    this.detailed = detailed;
    this.race = race;
    this.track = track;
    this.standings = standings;
    this.trackImage = trackImage;
    this.highlightImage = highlightImage;
    this.expanded = selected;
    this.showStandings = showStandings;
    this.startPos = startPos;
    this.endPos = endPos;

    // The race's frame width is multiplied by the factor from SoundManager.getScale() and passed
    // through MathUtil.toInt; for example 40 at a factor of 1.5 gives 60.
    this.frameWidth = MathUtil.toInt(race.frameWidth * SoundManager.getScale().doubleValue());
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.trackXs = trackXs;
    this.trackYs = trackYs;
    this.screen = screen;

    this.infoLabel = new TextWrapper(new TextBuffer(screen.getString("race.track", "Track") + 
      ": " + track.name), super.posX);
    // A price of zero or below yields "Price:" with no amount, and paint then draws the cup icon
    // after it; a price of 500 gives "Price: $500".
    this.priceText = new TextBuffer(screen.getString("race.price", "Price") + 
      (race.price > 0 ? ": $" + race.price : ":"));
    this.lapsText = new TextBuffer(screen.getString("race.laps", "Laps") + ": " + race.laps);
  }

  public final void onHide()
  {
  }

  public final Image getCarFrame()
  {
    // carImage is assigned before the try, so a load that throws is not attempted again on later
    // calls.
    if (this.carImage == null)
    {
      this.carImage = new CachedImage(new StringBuffer().append("/pkgs/imgs/").append(this.race.imageName).append(".gpf").toString());
      try
      {
        // the car image is a horizontal strip of rotation frames
        this.frameCount = (this.carImage.getImage().getWidth() / this.frameWidth);

        // For example, a strip 360 wide with frameWidth 40 gives 9 frames; a frameWidth of 0
        // throws ArithmeticException, which the catch below handles.
        this.carFrames = new CachedImage[this.frameCount];

        for (int i = 0; i < this.frameCount; i++)
        {
          this.carFrames[i] = new ImageSlice(this.carImage, this.frameWidth, i);
        }

        this.carImage.getImage().getHeight();
        // A freshly cut strip always starts at angle 0 and the first frame.
        this.frameIndex = (this.angle = 0);
      }
      catch (Exception ex)
      {
        System.out.println("WARNING: Can't load car image (" + this.carImage + ")");
        ex.printStackTrace();
      }
    }
    // Returns null when no frames exist, and otherwise passes race.opponentColour to getImage for
    // the current frame.
    return this.carFrames == null ? null : this.carFrames[this.frameIndex].getImage(this.race.opponentColour);
  }

  /**
   * Standings use the taller highlight image height, the track map uses the track image height,
   * and an unfocused card uses its name height.
   */
  public final int getHeight()
  {
    if (this.expanded)
    {
      if (this.showStandings)
        return this.expandedHeight; 
      else
        return this.collapsedHeight; 
    }
    return this.unselectedHeight;
  }

  public final void onFocusChanged(boolean selected)
  {
    this.expanded = selected;
    if (!selected)
    {
      release();
    }
    // Scrolls to the item two places before this one, clamped at 0, so earlier items stay in view:
    // index 5 scrolls to 3, and index 1 or 0 scrolls to 0.
    int i = this.screen.indexOf(this);
    if (i > 0)
      i--; 
    if (i > 0) {
      i--;
    }
    if (selected)
      this.screen.scrollTo(i); 
  }

  public final void setSelected(boolean selected)
  {
    // The onReset() hook runs before the base class records the selection.
    if (selected)
    {
      onReset();
    }
    super.setSelected(selected);
  }

  public final void layout()
  {
    // A position of 3 and the name "Coast" give "3 Coast"; a position of -1 drops the number.
    this.raceText = new TextBuffer((this.position != -1 ? this.position + " " : "") + this.race.name);
    this.nameLabel = new TextWrapper(new TextBuffer(this.detailed ? this.raceText.toString() : this.track.name), super.posX);
    this.nameLabel.wrap(this.screen.getWidth(), this.menuFont);
    // The name label is wrapped with menuFont but measured with the base font line height; for
    // example 2 lines, line height 12 and posY 4 give 2*(12+8)+4 = 44.
    this.unselectedHeight = (this.nameLabel.lines.length * (super.font.lineHeight + 2 * super.posY) + super.posY);
    this.collapsedHeight = (this.trackImage.getHeight() + 2 * super.posY);
    this.expandedHeight = (this.highlightImage.getHeight() + 2 * super.posY);

    // owner must already be set, since the info label wraps to a third of the owner width.
    this.infoLabel.wrap(this.owner.getWidth() / 3, this.smallFont);
  }

  public final void paint(Graphics g, int offsetY)
  {
    if (this.expanded)
    {
      if (this.showStandings)
      {
        g.drawImage(this.highlightImage, super.posX, this.baseY + super.posY + offsetY, Graphics.TOP | Graphics.LEFT);

        int lineHeight = this.smallFont.lineHeight + super.posY / 2;
        // Rows start one small line below the card top, leaving room for the name drawn
        // afterwards.
        int startY = this.baseY + offsetY + super.posY + this.smallFont.lineHeight;

        for (int i = 0; i < this.standings.length; i++)
        {
          Painter.drawItem(this.standings[i], this.smallFont, g, super.posX * 2, startY + i * lineHeight + super.posY, 2);
        }
      }
      else
      {
        GameFont font = this.detailed ? this.smallFont : this.menuFont;

        g.drawImage(this.trackImage, super.posX, this.baseY + super.posY + offsetY, Graphics.TOP | Graphics.LEFT);

        // draw the track outline three pixels thick
        g.setColor(9943233);
        // Each segment is drawn 9 times, shifted by -1..1 in x and y.
        for (int i = 0; i < this.trackXs.length; i += 2)
        {
          for (int xi = -1; xi < 2; xi++)
          {
            for (int yi = -1; yi < 2; yi++)
            {
              // The y coordinate adds both the field offsetY (map placement) and the parameter
              // offsetY (scroll).
              g.drawLine(this.offsetX + this.trackXs[i] + xi, this.baseY + this.offsetY + this.trackYs[i] + offsetY + yi, this.offsetX + this.trackXs[(i + 1)] + xi, this.baseY + this.offsetY + this.trackYs[(i + 1)] + offsetY + yi);
            }
          }
        }

        g.setColor(8947848);
        // Each marker is a 12x6 filled ellipse with a lighter rim, centred on the start or end
        // point.
        g.fillArc(this.offsetX + this.startPos.x - 6, this.baseY + offsetY + this.offsetY + this.startPos.y - 3, 12, 6, 0, 360);
        g.setColor(13421772);
        g.drawArc(this.offsetX + this.startPos.x - 6, this.baseY + offsetY + this.offsetY + this.startPos.y - 3, 12, 6, 0, 360);

        g.setColor(8947848);
        g.fillArc(this.offsetX + this.endPos.x - 6, this.baseY + offsetY + this.offsetY + this.endPos.y - 3, 12, 6, 0, 360);
        g.setColor(13421772);
        g.drawArc(this.offsetX + this.endPos.x - 6, this.baseY + offsetY + this.offsetY + this.endPos.y - 3, 12, 6, 0, 360);

        g.drawImage(finishImage.getImage(), this.offsetX + this.endPos.x, this.baseY + offsetY + this.offsetY + this.endPos.y, Graphics.LEFT | Graphics.BOTTOM);
        // When start and end coincide, as on a circuit, only the finish flag is drawn.
        if (!this.startPos.equals(this.endPos))
          g.drawImage(startImage.getImage(), this.offsetX + this.startPos.x, this.baseY + offsetY + this.offsetY + this.startPos.y, Graphics.HCENTER | Graphics.BOTTOM); 
        Image car = this.detailed ? getCarFrame() : null;
        if (car != null)
        {
          // The car sits in the bottom-right corner of the card, inside the side margin.
          g.drawImage(car, this.owner.getWidth() - Screen.sideMargin, this.baseY + offsetY + getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        }

        int startY = this.baseY + offsetY + this.menuFont.lineHeight + super.posY;
        int startX = 4 * super.posX / 2;
        TextBuffer[] lines = this.infoLabel.lines;
        // The height below the name is split into 4 + info lines equal rows; for example height
        // 120, line height 12, posY 4 and 2 lines give (120-12-8)/6 = 16.
        int dy = (getHeight() - this.menuFont.lineHeight - 2 * super.posY) / (4 + lines.length);

        if (this.detailed)
          for (int i = 0; i < lines.length; i++)
          {
            Painter.drawItem(lines[i], font, g, startX, startY + i * dy, 2);
          }
        // Detailed cards put laps right after the info lines, and plain cards put it half a row
        // down.
        Painter.drawItem(this.lapsText, font, g, startX, this.detailed ? startY + dy * lines.length : startY + dy / 2, 2);

        if ((this.position != -1) && (this.detailed))
        {
          // Price goes two rows after the info lines, and only on numbered, detailed cards.
          Painter.drawItem(this.priceText, font, g, startX, startY + dy * (lines.length + 2), 2);
          if (this.race.price <= 0)
          {
            Image img = cupImage.getImage();
            // The cup is placed right of the price text and centred vertically within its row.
            g.drawImage(img, startX + font.width(this.priceText) + super.posX, startY + dy * (lines.length + 2) + (dy - img.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
          }
        }

        if (this.detailed)
        {
          // one tuning icon per tuning level, stacked upwards beside the car
          int i = tuningImage.getImage().getHeight() / 2 + super.posY / 2;
          for (int j = 1; j <= this.race.tuningCount; j++)
          {
            // The j-th icon rises by j steps of half its height plus half posY, so the icons
            // overlap, and it sits left of the car frame.
            g.drawImage(tuningImage.getImage(), this.owner.getWidth() - Screen.sideMargin - this.frameWidth - super.posX / 2, this.baseY + offsetY + getHeight() - j * i - 3 * super.posY / 2, Graphics.RIGHT | Graphics.BOTTOM);
          }

        }

      }

    }

    // The wrapped name is drawn in every state, on top of any expanded content.
    int y = super.font.lineHeight + super.posY;

    TextBuffer[] lines = this.nameLabel.lines;
    for (int i = 0; i < lines.length; i++)
    {
      Painter.drawItem(lines[i], this.menuFont, g, 3 * super.posX / 2, this.baseY + offsetY + super.posY + i * y, 3);
    }

    g.setColor(super.selected ? 3355443 : 10066329);

    // The border colour is darker when the card is selected.
    g.drawRoundRect(super.posX, this.baseY + offsetY + super.posY, this.owner.getWidth() - 2 * super.posX - 1, getHeight() - 2 * super.posY - 1, Screen.sideMargin, Screen.cornerRadius);
  }

  public final void onEnter()
  {
    // The angle wraps at 360 (350 becomes 0), and the frame index scales it to the strip; for
    // example angle 90 with 9 frames gives frame 2.
    this.angle = ((this.angle + 10) % 360);
    this.frameIndex = (this.angle * this.frameCount / 360);
  }

  public void onReset()
  {
  }

  public final void release()
  {
    // Frees the car strip and its frames, then the shared start, finish and tuning markers.
    if (this.carImage != null)
    {
      this.carImage.release();
    }
    if (this.carFrames != null)
    {
      for (int i = 0; i < this.carFrames.length; i++)
      {
        CachedImage img;
        if ((img = this.carFrames[i]) != null)
          img.release();
      }
    }
    if (startImage != null)
    {
      startImage.release();
    }
    if (finishImage != null)
    {
      finishImage.release();
    }
    if (tuningImage != null)
    {
      tuningImage.release();
    }
  }
}
