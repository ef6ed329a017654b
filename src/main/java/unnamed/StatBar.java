package unnamed;

public final class StatBar extends Component {
  public int limit;

  public StatBar(String name, int value, int limit, int barWidth) {
    super(4, 2);
    throw new IllegalStateException("Not built yet");
  }

  public void setValue(int value) { throw new IllegalStateException("Races are not built yet"); }
}
