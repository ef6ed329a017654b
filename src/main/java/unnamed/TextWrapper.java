/*
 * Breaks a TextBuffer into lines that fit a pixel width in a given font, storing them in lines.
 * wrap splits the text at spaces and newlines and hands each word to addWord. addWord appends the
 * word, starts a new line or hyphenates an over-wide word across lines. currentLine and
 * currentWidth carry the partial line between calls and are cleared when wrap ends.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {

  public TextBuffer text;

  public TextBuffer[] lines;

  private int margin = 2;

  private String currentLine = "";

  private int currentWidth = 0;

  public TextWrapper(TextBuffer t, int inset) {
    text = t;
    lines = new TextBuffer[1];
    // Until wrap runs, lines holds the unwrapped text as one line.
    lines[0] = t;
    margin = inset;
  }

  private void addWord(String word, int maxWidth, GameFont font,
      int spaceWidth, boolean newLn, Vector out) {
    int w = font.stringWidth(word);
    // A space width is counted for every word, even the first on a line, and the fit is strict, so
    // a line never reaches maxWidth exactly.
    if ((currentWidth + w + spaceWidth < maxWidth)) {
      currentLine += " " + word;
      currentWidth += w + spaceWidth;
    } else {
      if (w >= maxWidth) {
        int index = 1;
        int dashWidth = font.stringWidth("-");
        // index - 1 ends as the longest prefix that still fits with a dash: if "abc-" fits and
        // "abcd-" does not, head is "abc-".
        for (; index <= word.length(); index++) {
          int subw = font.stringWidth(word.substring(0, index));
          if (currentWidth + spaceWidth + subw + dashWidth >= maxWidth) {
            break;
          }
        }
        if (index == 1 && currentWidth == 0) {
          index = 2; // at least one letter a line, however narrow
        }
        String head = word.substring(0, index - 1);
        // An empty head emits the current line unchanged and moves the whole word on.
        if (!head.equals("")) {
          head += "-";
        }
        String tail = word.substring(index - 1);
        out.addElement(currentLine + " " + head);
        currentWidth = 0;
        currentLine = "";
        // The tail is split again if it is still too wide.
        addWord(tail, maxWidth, font, spaceWidth, false, out);
      } else {
        currentLine = currentLine.trim();
        if (!currentLine.equals("")) {
          out.addElement(currentLine);
        }
        currentLine = word;
        currentWidth = w;
      }
    }
    if (newLn) {
      out.addElement(currentLine.trim());
      currentLine = "";
      currentWidth = 0;
    }
  }

  public final void wrap(int maxWidth, GameFont f) {
    int spaceWidth = f.stringWidth(" ");
    // maxWidth 120 with margin 2 leaves 116 pixels.
    int width = maxWidth - margin * 2;
    Vector lines = new Vector();
    int start = 0;
    int pos = 0;
    outer: while (pos < text.length()) {
      int i = pos;
      for (; i < text.length(); i++) {
        char a = text.charAt(i);
        if (a == ' ' || a == '\n') {
          addWord(text.toString().substring(start, i), width, f, spaceWidth,
              a == '\n', lines);
          start = i + 1;
          pos = start;
          continue outer;
        }
      }
      addWord(text.toString().substring(start), width, f, spaceWidth, false,
          lines);
      break outer;
    }

    if (!currentLine.trim().equals("")) {
      lines.addElement(currentLine);
    }

    this.lines = new TextBuffer[lines.size()];
    for (int i = 0; i < this.lines.length; i++) {
      this.lines[i] = new TextBuffer((String) lines.elementAt(i));
    }

    currentLine = "";
    currentWidth = 0;
  }
}
