package unnamed;

  /**
   * <p>
   * A race of the career, or a training race on a track.
   * </p>
   */
public final class Race {
  public String name;

  public int track;

  public int laps;

  /**
   * Paid for a career win; a race priced 0 or less unlocks the cars instead.
   */
  public int price;

  public int bet;

  // the opponent: its car strip, colour, frame width, tuning and car id (0: none)
  public String imageName;

  public int opponentColour;

  /**
   * Read as a short.
   */
  public double frameWidth;

  public int tuningCount;

  public int opponentCar = 0;
}
