/*
 * Writes the Java source of a class named CommonString from an ordered key/value map.
 * makeStringFile validates its inputs, deletes any old file, then writes in UTF-8 a header, one
 * line per map entry, and the closing brace. Entries under comment or blank-line marker keys
 * become "// " comments or empty lines, and all others become public static final String
 * declarations.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MakeStaticCommonStringFile {

	/**
	 * Written verbatim as the first lines of every generated file.
	 */
	private static final String MAKED_FILE_LISENCE = "/*"						+ "\n"
			+ " * sdk-utils"													+ "\n"
			+ " *"																+ "\n"
			+ " * Copyright (c) 2000 - 2017 Example Corp. All rights reserved."	+ "\n"
			+ " *"																+ "\n"
			+ " * Contact: "														+ "\n"
			+ " *  Jane Doe <jane.doe@mail.example>"							+ "\n"
			+ " *  John Roe<john.roe@mail.example>"							+ "\n"
			+ " *  Alex Poe <alex.poe@mail.example>"							+ "\n"
			+ " * "																+ "\n"
			+ " * Licensed under the Apache License, Version 2.0 (the \"License\");"	+ "\n"
			+ " * you may not use this file except in compliance with the License." + "\n"
			+ " * You may obtain a copy of the License at"						+ "\n"
			+ " *"																+ "\n"
			+ " * http://www.apache.org/licenses/LICENSE-2.0"					+ "\n"
			+ " *"																+ "\n"
			+ " * Unless required by applicable law or agreed to in writing, software" + "\n"
			+ " * distributed under the License is distributed on an \"AS IS\" BASIS,"	+ "\n"
			+ " * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." + "\n"
			+ " * See the License for the specific language governing permissions and" + "\n"
			+ " * limitations under the License."									+ "\n"
			+ " *"																+ "\n"
			+ " * Contributors:"													+ "\n"
			+ " * - Example Partner Ltd"											+ "\n"
			+ " *"																+ "\n"
			+ " */";

	private static final String MAKED_FILE_PACKAGE_PATH = "package org.ixvanix.library.sdkutils.util.commonstring;";

	private static final String MAKED_FILE_CLASS = "public class CommonString";
	/**
	 * Declarations and comments start with a tab, so members sit one level inside the class.
	 */
	private static final String MAKED_FILE_COMMON_DECLARE = "	public static final String ";
	private static final String MAKED_FILE_COMMON_COMMNET = "	// ";
	
	/**
	 * Both checks run before anything is deleted, so a null or empty path or map leaves an
	 * existing file untouched and only logs an error.
	 */
	public static void makeStringFile(String makeFilePath, Map<String, String> readMaps) {
		
		
		if(makeFilePath != null && makeFilePath.length() > 0) {
		} else {
			CSV2StringFile.PRINT_ERROR("Invalid maked file Path(NULL or zero length");
			return;
		}
		if(readMaps != null && !readMaps.isEmpty()) {
		} else {
			CSV2StringFile.PRINT_ERROR("Invalid readMaps(NULL or zero length");
			return;
		}

		ifExistRemoveFile(makeFilePath);
		createAndWriteFile(makeFilePath, readMaps);
		
	}

	/**
	 * A missing file only logs at info level, and writing then goes ahead.
	 */
	private static void ifExistRemoveFile(String path) {

		try {
			File file = new File(path);

			if (file != null) {
				if (!file.exists()) {
					CSV2StringFile.PRINT_INFO("file not exist : " + path);
				} else {
					try {
						file.delete();
					} catch (SecurityException e) {
						CSV2StringFile.PRINT_ERROR("SecurityException " + e.toString());
					}
				}
			}
		} catch (Exception e) {
			CSV2StringFile.PRINT_ERROR("Exception " + e.toString());
		}
	}

	private static void createAndWriteFile(String makeFilePath, Map<String, String> readMaps) {
		// The file-name PrintWriter constructor creates or truncates the file, and
		// try-with-resources closes it, flushing written lines, even when a step throws.
		try (PrintWriter writer = new PrintWriter(makeFilePath, "UTF-8")) {

			
			inputClassFileTopContent(writer);
			
			inputKeyValueSetDeclaration(writer, readMaps);
			
			inputClassFileBottomContent(writer);

		} catch (FileNotFoundException e) {
			CSV2StringFile.PRINT_ERROR("FileNotFoundException " + e.toString());
		} catch (UnsupportedEncodingException e) {
			CSV2StringFile.PRINT_ERROR("UnsupportedEncodingException " + e.toString());
		} catch (Exception e) {
			CSV2StringFile.PRINT_ERROR("Exception " + e.toString());
		}
	}

	private static void inputClassFileTopContent(PrintWriter writer) {
		writer.println(MAKED_FILE_LISENCE);
		writer.println(MAKED_FILE_PACKAGE_PATH);
		// println of the separator writes it and then another, leaving two blank lines between the
		// package line and the class line.
		writer.println(System.getProperty("line.separator"));
		writer.println(MAKED_FILE_CLASS);
		writer.println("{");
	}

	private static void inputClassFileBottomContent(PrintWriter writer) {
		writer.println("}");
	}

	/**
	 * Lines come out in map iteration order, which for the LinkedHashMap from ReadCSV2Map is csv
	 * order.
	 */
	private static void inputKeyValueSetDeclaration(PrintWriter writer, Map<String, String> readMaps) {
		String fullDeclareString = null;
		for (Map.Entry<String, String> entry: readMaps.entrySet()) {

			String key = entry.getKey();
			String value = entry.getValue();

			fullDeclareString = "";

			// If the csv string is comment line, make comment string
			if (key.contains(CSV2StringFile.MAP_KEY_COMMANT)) {

				fullDeclareString = MAKED_FILE_COMMON_COMMNET + value;

			} else if (key.contains(CSV2StringFile.MAP_KEY_SPACELINE)) {
				// Blank csv lines become empty strings, which println turns into blank output
				// lines.
				fullDeclareString = "";
			}
			// If the csv string is normal line, make declaration string
			else {
				// The value goes between quotes as is, e.g. key INNER_IDE_NAME with value IDE
				// gives public static final String INNER_IDE_NAME = "IDE";
				fullDeclareString = MAKED_FILE_COMMON_DECLARE + key + " = " + "\"" + value + "\";";
			}


			writer.println(fullDeclareString);

		}
	}
}
