package unnamed;

public final class Race {
  public String name;
  public int laps;
  public int price;
  public int bet;
  public String imageName;
  public int imageIndex;
  public double scale;
  public int tuningCount;
}
