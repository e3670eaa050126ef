/*
 * Generates the CommonString Java source from a csv table kept beside it. main builds both paths
 * under the user.dir property, and ReadCSV2Map turns the csv into an ordered map. csv2StringFile
 * adds the version entry, then MakeStaticCommonStringFile deletes and rewrites the Java file from
 * that map. The class also holds the marker-key prefixes and the console log helpers that both
 * helpers share.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

import java.io.File;
import java.util.Map;

import org.ixvanix.library.sdkutils.util.ConfigUtil;

public class CSV2StringFile {

	/*
	 * Prefix of the map KEY string, if the csv string is a comment line starting with '#'
	 */
	public static final String MAP_KEY_COMMANT = "!*MAP_KEY_COMMNET*!";
	/*
	 * Prefix of the map KEY string, if the csv string is an empty line
	 */
	public static final String MAP_KEY_SPACELINE = "!*MAP_KEY_SPACELINE*!";

	/**
	 * Starts and ends with a separator, e.g.
	 * "/001_ixvanix/src/main/java/org/ixvanix/library/sdkutils/util/commonstring/" on Unix, so it
	 * can sit between user.dir and a file name.
	 */
	private static final String LOCAL_STRING_SUB_PATH = File.separator + "001_ixvanix" + File.separator + "src"
			+ File.separator + "main" + File.separator + "java" + File.separator + "org" + File.separator
			+ "ixvanix" + File.separator + "library" + File.separator + "sdkutils" + File.separator + "util"
			+ File.separator + "commonstring" + File.separator;
	private static final String LOCAL_STRING_CSV_FILE_NAME = "CommonString.csv";
	private static final String LOCAL_STRING_STATIC_FILE_NAME = "CommonString.java";

	public static void main(String[] args) {
		String curDirPath = System.getProperty("user.dir");
		// Paths are plain concatenations, so they resolve only when run from the directory holding
		// 001_ixvanix; user.dir "/work" gives
		// "/work/001_ixvanix/.../commonstring/CommonString.csv".
		String csvFilePath = curDirPath + LOCAL_STRING_SUB_PATH + LOCAL_STRING_CSV_FILE_NAME;
		// The output is the CommonString.java in this same package, so each run replaces that
		// file.
		String makeFilePath = curDirPath + LOCAL_STRING_SUB_PATH + LOCAL_STRING_STATIC_FILE_NAME;

		PRINT_INFO(csvFilePath);

		csv2StringFile(csvFilePath, makeFilePath);
		
	}

	/**
	 * If reading fails the map stays null and gets no version entry, and makeStringFile rejects it
	 * before deleting anything, so the old file survives.
	 */
	private static void csv2StringFile(String csvFileName, String stringFileName) {

		Map<String, String> stringMaps = null;

		stringMaps = ReadCSV2Map.readCSVCotent2Map(csvFileName);
		// put on a key already in the LinkedHashMap keeps its place, so a version row in the csv
		// stays where it is; otherwise the entry becomes the last declaration.
		if (stringMaps != null) {
			// Add sdkutils version string with csv string
			stringMaps.put("INNER_SDKUTILS_VERSION", ConfigUtil.getVersionFromPkgInfoManifest());
		}
		MakeStaticCommonStringFile.makeStringFile(stringFileName, stringMaps);
	}

	/**
	 * Index 2 skips getStackTrace and this method, so the tag names the caller, with the class
	 * name cut after its last dot, e.g. "[TRACE][ReadCSV2Map|readCSVCotent2Map(42)] msg".
	 */
	public static void PRINT_TRACE(String msg) {
		StackTraceElement curStatckTraceElement = Thread.currentThread().getStackTrace()[2];

		String fullClassName = curStatckTraceElement.getClassName();
		String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
		String methodName = curStatckTraceElement.getMethodName();
		int lineNum = curStatckTraceElement.getLineNumber();

		System.out.println("[TRACE][" + className + "|" + methodName + "(" + lineNum + ")] " + msg);
	}

	public static void PRINT_INFO(String msg) {
		StackTraceElement curStatckTraceElement = Thread.currentThread().getStackTrace()[2];

		String fullClassName = curStatckTraceElement.getClassName();
		String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
		String methodName = curStatckTraceElement.getMethodName();
		int lineNum = curStatckTraceElement.getLineNumber();

		System.out.println("[INFO][" + className + "|" + methodName + "(" + lineNum + ")] " + msg);
	}

	/**
	 * Errors also go to standard output, so they stay in order with info lines.
	 */
	public static void PRINT_ERROR(String msg) {
		StackTraceElement curStatckTraceElement = Thread.currentThread().getStackTrace()[2];

		String fullClassName = curStatckTraceElement.getClassName();
		String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
		String methodName = curStatckTraceElement.getMethodName();
		int lineNum = curStatckTraceElement.getLineNumber();

		System.out.println("[ERROR][" + className + "|" + methodName + "(" + lineNum + ")] " + msg);
	}
}
