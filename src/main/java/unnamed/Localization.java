/*
 * Loads translated strings from resources under /lang. The index file holds UTF strings of the
 * form "id name", and loadLanguageList returns either the ids or the display names in file order.
 * The constructor opens the file named by the id at the stored language index and keeps only lines
 * whose key starts with the given prefix or with ".". getString falls back to the caller's default
 * whenever a key is absent, including when no language has been chosen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Localization {
  private Hashtable strings = new Hashtable();

  /**
   * Returns null if the index file is missing or cannot be read.
   */
  public static String[] loadLanguageList(boolean idNotNames) {
    String lngIndexFileName = "/lang/index";
    try {
      InputStream in = null;
      try {
        Vector langsTmp = new Vector();
        in = Localization.class.getResourceAsStream(lngIndexFileName);
        if (in == null) {
          throw new IOException("File not found: " + lngIndexFileName);
        }
        DataInputStream dis = new DataInputStream(in);
        // available() serves as the end-of-data test for the resource stream.
        while (dis.available() > 0) {
          String line = dis.readUTF();
          int index = line.indexOf(' ');
          // Lines with no space are skipped, so both lists keep only well-formed entries.
          if (index != -1) {
            String id = line.substring(0, index).trim();
            String name = line.substring(index, line.length()).trim();
            if (idNotNames) {
              langsTmp.addElement(id);
            } else {
              langsTmp.addElement(name);
            }
          }
        }
        String[] result = new String[langsTmp.size()];
        langsTmp.copyInto(result);
        return result;
      } finally {
        if (in != null) {
          in.close();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      System.err.println("WARNING: Can't load language list file: " + lngIndexFileName);
      return null;
    }
  }

  /**
   * With language -1 (none chosen) the table stays empty and every lookup returns its default.
   */
  public Localization(String prefix) throws IOException {
    if (CareerStorage.getLanguage() == -1) {
      return;
    }
    String[] languages = loadLanguageList(true);
    // The stored language is an index into the id list, in the same order as the names shown to
    // the player.
    String lngFileName = "/lang/" + languages[CareerStorage.getLanguage()];
    InputStream in = null;
    try {
      in = getClass().getResourceAsStream(lngFileName);
      if (in == null) {
        throw new IOException("File not found: " + lngFileName);
      }
      DataInputStream dis = new DataInputStream(in);
      while (dis.available() > 0) {
        String line = dis.readUTF();
        // Keys starting with "." are shared by every screen and are loaded whatever the prefix.
        if (line.startsWith(prefix) || line.startsWith(".")) {
          int index = line.indexOf(' ');
          if (index != -1) {
            String key = line.substring(0, index).trim();
            // Text is everything after the first space, trimmed, so it may itself contain spaces.
            String text = line.substring(index, line.length()).trim();
            strings.put(key, text);
          }
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  public final String getString(String name, String defaultText) {
    String result = (String) strings.get(name);
    if (result == null) {
      return defaultText;
    }
    return result;
  }
}
