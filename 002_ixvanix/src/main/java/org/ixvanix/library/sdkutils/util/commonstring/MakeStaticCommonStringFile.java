/*
 * Writes a complete Java source file that declares one public static final String for each map
 * entry. makeStringFile checks its arguments and deletes any existing file. createAndWriteFile
 * then writes a license header, the package line and the class opening, one line per entry in the
 * map's iteration order, and the closing brace. Entries under the synthetic comment and blank-line
 * keys become comment lines and empty lines, so the generated file follows the CSV's layout.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MakeStaticCommonStringFile {
    private static final String MAKED_FILE_LISENCE = "/*\n * sdk-utils.util\n *\n * Copyright (c) 2000 - 2015 Example Corp. All rights reserved.\n *\n * Contact: \n * @author Alex Park <alex.park@mail.example>\n * @author Robin Lee <robin.lee@mail.example>\n * \n * Licensed under the Apache License, Version 2.0 (the \"License\");\n * you may not use this file except in compliance with the License.\n * You may obtain a copy of the License at\n *\n * http://www.apache.org/licenses/LICENSE-2.0\n *\n * Unless required by applicable law or agreed to in writing, software\n * distributed under the License is distributed on an \"AS IS\" BASIS,\n * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n * See the License for the specific language governing permissions and\n * limitations under the License.\\n *\\n * Contributors:\n * - Sample Labs\n *\n */";
    private static final String MAKED_FILE_PACKAGE_PATH = "package org.ixvanix.library.sdkutils.util.commonstring;";
    private static final String MAKED_FILE_CLASS = "public class CommonString";
    private static final String MAKED_FILE_COMMON_DECLARE = "\tpublic static final String ";
    private static final String MAKED_FILE_COMMON_COMMNET = "\t// ";

    public static void makeStringFile(String makeFilePath, Map<String, String> readMaps) {
        // A null or empty path, or a null or empty map, only prints an error and returns, and any
        // existing file is left untouched.
        if (makeFilePath == null || makeFilePath.length() == 0) {
            CSV2StringFile.PRINT_ERROR("Invalid maked file Path(NULL or zero length");
        } else if (readMaps == null || readMaps.isEmpty()) {
            CSV2StringFile.PRINT_ERROR("Invalid readMaps(NULL or zero length");
        } else {
            //if (already exist)     -> remove file
            ifExistRemoveFile(makeFilePath);

            //maked java file(static)
            createAndWriteFile(makeFilePath, readMaps);
        }
    }

    //------
    //remove file
    //------
    private static void ifExistRemoveFile(String path) {
        try {
            // A missing file is only logged. For an existing file, the boolean result of delete is
            // ignored, and the write that follows runs either way.
            File file = new File(path);
            if (file != null && !file.exists()) {
                CSV2StringFile.PRINT_INFO("file not exist : " + path);
            } else {
                try {
                    file.delete();
                } catch(SecurityException e) {
                    CSV2StringFile.PRINT_ERROR("SecurityException " + e.toString());
                }
            }
        } catch(Exception e) {
            CSV2StringFile.PRINT_ERROR("Exception " + e.toString());
        }
    }

    //------
    //make java file
    //------
    private static void createAndWriteFile(String makeFilePath, Map<String, String> readMaps) {
        PrintWriter writer = null;
        try {
            // Opening the writer creates the file or truncates it, and the text is encoded as
            // UTF-8. PrintWriter does not throw on write errors, so these catch blocks see only
            // failures from opening it. The finally block closes the writer on every path.
            writer = new PrintWriter(makeFilePath, "UTF-8");

            //file top contents string (licence, package, class Declare)
            inputClassFileTopContent(writer);

            //file contents string (field, method)
            inputKeyValueSetDeclaration(writer, readMaps);

            //file bottom contents (class Declare)
            inputClassFileBottomContent(writer);

        } catch (FileNotFoundException e) {
            CSV2StringFile.PRINT_ERROR("FileNotFoundException " + e.toString());
        } catch (UnsupportedEncodingException e) {
            CSV2StringFile.PRINT_ERROR("UnsupportedEncodingException " + e.toString());
        } catch(Exception e) {
            CSV2StringFile.PRINT_ERROR("Exception " + e.toString());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    private static void inputClassFileTopContent(PrintWriter writer) {
        writer.println(MAKED_FILE_LISENCE);
        writer.println(MAKED_FILE_PACKAGE_PATH);
        // println of the line separator writes the separator and then another line break, which
        // leaves two empty lines between the package line and the class declaration.
        writer.println(System.getProperty("line.separator"));
        writer.println(MAKED_FILE_CLASS);
        writer.println("{");
    }

    private static void inputClassFileBottomContent(PrintWriter writer) {
        writer.println("}");
    }

    private static void inputKeyValueSetDeclaration(PrintWriter writer, Map<String, String> readMaps) {
        Iterator<Entry<String, String>> iter = readMaps.entrySet().iterator();

        while(iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            String fullDeclareString = "";

            // Keys are tested with contains because ReadCSV2Map appends a counter to every
            // synthetic key. A comment entry's value is the raw CSV line with its '#', so '#
            // alerts' is written as a tab, '// ' and then '# alerts'.
            if (key.contains(CSV2StringFile.MAP_KEY_COMMANT)) {
                fullDeclareString = MAKED_FILE_COMMON_COMMNET + value;
            } else if (key.contains(CSV2StringFile.MAP_KEY_SPACELINE)) {
                fullDeclareString = "";
            } else {
                // The value is placed between quotes exactly as it was read. For example, key
                // OUTPUT_EXCEPTION_ERROR with value Error becomes a tab followed by public static
                // final String OUTPUT_EXCEPTION_ERROR = "Error";.
                fullDeclareString = MAKED_FILE_COMMON_DECLARE + key + " = \"" + value + "\";";
            }
            writer.println(fullDeclareString);
        }
    }

}
