/*
 * Regenerates a Java constants class from a CSV file when run as a standalone program. main builds
 * both paths from the working directory. csv2StringFile reads the CSV into an ordered map through
 * ReadCSV2Map, adds the version entry, and passes the map to MakeStaticCommonStringFile to write
 * the Java file. The PRINT_ methods are the console logging that all three classes share.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

import java.io.File;
import java.util.Map;

import org.ixvanix.library.sdkutils.util.ConfigUtil;

public class CSV2StringFile {
    /**
     * These are prefixes for the synthetic keys of comment lines and blank lines. ReadCSV2Map
     * appends a running counter to each one, and MakeStaticCommonStringFile recognises them with
     * contains.
     */
    public static final String MAP_KEY_COMMANT = "!*MAP_KEY_COMMNET*!";
    public static final String MAP_KEY_SPACELINE = "!*MAP_KEY_SPACELINE*!";

    private static final String LOCAL_STRING_SUB_PATH = File.separator + "src" + File.separator
            + "org" + File.separator + "tizen" + File.separator + "library" + File.separator + "sdkutils"
            + File.separator + "util" + File.separator + "commonstring" + File.separator;
    private static final String LOCAL_STRING_CSV_FILE_NAME = "CommonString.csv";
    private static final String LOCAL_STRING_STATIC_FILE_NAME = "CommonString.java";

    public static void main(String[] args) {
        // Both paths are built from user.dir, so the program must be started from the directory
        // that holds src.
        String curDirPath = System.getProperty("user.dir");
        String csvFilePath = curDirPath + LOCAL_STRING_SUB_PATH + LOCAL_STRING_CSV_FILE_NAME;
        String makeFilePath = curDirPath + LOCAL_STRING_SUB_PATH + LOCAL_STRING_STATIC_FILE_NAME;
        CSV2StringFile.PRINT_INFO(csvFilePath);

        csv2StringFile(csvFilePath, makeFilePath);
    }

    /**
     * The version is put after the CSV has been read, so it overrides any INNER_SDKUTILS_VERSION
     * row in the CSV. It keeps that row's position, or comes last if the CSV has no such row.
     */
    private static void csv2StringFile(String csvFileName, String stringFileName) {
        Map<String, String> stringMaps = null;

        //read csv file to get Strings to map
        stringMaps = ReadCSV2Map.readCSVCotent2Map(csvFileName);

        //put inner value(ex. version) to map
        stringMaps.put("INNER_SDKUTILS_VERSION", ConfigUtil.getVersionFromPkgInfoManifest());

        //make static(java) file
        MakeStaticCommonStringFile.makeStringFile(stringFileName, stringMaps);
    }

    public static void PRINT_TRACE(String msg) {
        // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is normally the caller.
        // Its simple class name is the text after the last dot, or the whole name if there is no
        // dot.
        StackTraceElement curStatckTraceElement =  Thread.currentThread().getStackTrace()[2];
        String fullClassName = curStatckTraceElement.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = curStatckTraceElement.getMethodName();
        int lineNum = curStatckTraceElement.getLineNumber();
        System.out.println("[TRACE][" + className + "|" + methodName + "(" + lineNum + ")] " + msg);
    }

    public static void PRINT_INFO(String msg) {
        StackTraceElement curStatckTraceElement =  Thread.currentThread().getStackTrace()[2];
        String fullClassName = curStatckTraceElement.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = curStatckTraceElement.getMethodName();
        int lineNum = curStatckTraceElement.getLineNumber();
        System.out.println("[INFO][" + className + "|" + methodName + "(" + lineNum + ")] " + msg);
    }

    public static void PRINT_ERROR(String msg) {
        StackTraceElement curStatckTraceElement =  Thread.currentThread().getStackTrace()[2];
        String fullClassName = curStatckTraceElement.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = curStatckTraceElement.getMethodName();
        int lineNum = curStatckTraceElement.getLineNumber();
        // Errors go to standard output, like the other levels.
        System.out.println("[ERROR][" + className + "|" + methodName + "(" + lineNum + ")] " + msg);
    }
}
