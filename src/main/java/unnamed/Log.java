/*
 * Prints tagged messages: info and warnings to standard output, errors to standard error, with any
 * given exception appended.
 */
package unnamed;

public final class Log {

  public static void info(String message) {
    System.out.println("INFO: " + message);
  }

  public static void warn(String message, Exception e) {
    System.out.println("WARNING: " + message + (e != null ? " (" + e + ")" : ""));
  }

  public static void error(String message, Exception e) {
    System.err.println("ERROR: " + message + (e != null ? " (" + e + ")" : ""));
  }
}
