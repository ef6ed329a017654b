package unnamed;

public abstract class OptionSelector extends Component {
  public int selectedIndex;

  public OptionSelector(String[] items, CachedImage icon, int selected) {
    super(4, 2);
    throw new IllegalStateException("Not built yet");
  }

  public boolean isItemEnabled(int index) {
    return true;
  }

  public void onSelectionChanged(int index) {
  }
}
