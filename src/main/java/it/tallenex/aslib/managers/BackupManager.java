/*
 * Shared string constants: type names BOOLEAN through STRING, the platform line separator, and a
 * regex matching a literal pipe.
 */
package it.tallenex.aslib.managers;

public class BackupManager {

    public static String BOOLEAN = "BOOLEAN";
    public static String DOUBLE = "DOUBLE";
    public static String INTEGER = "INTEGER";
    public static String LONG= "LONG";
    public static String STRING = "STRING";

    public static String LINESEPARATOR = System.getProperty("line.separator");
    public static String SEPARATOR = "\\|";
}
