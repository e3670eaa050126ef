/*
 * Parses a comma-separated file into an ordered key-to-value map for the generated constants
 * class. Each line is split on commas and sorted by its field count into a key/value row, a blank
 * line or a '#' comment. Blank lines and comments are stored under numbered synthetic keys, and
 * any other line is logged and dropped.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadCSV2Map {
    public static Map<String, String> readCSVCotent2Map(String csvPath) {
        // Returns null for a null or empty path. Otherwise the map is created before the file is
        // opened, so a missing file or a read error gives an empty or partly filled map rather
        // than null.
        Map<String, String> retMaps = null;
        BufferedReader br = null;
        String line = "";
        String csvSplitBy = ",";

        if (csvPath == null || csvPath.length() == 0) {
            CSV2StringFile.PRINT_ERROR("Invalid csv Path(NULL or zero length");
        } else {
            try {
                retMaps = new LinkedHashMap<String, String>();
                br = new BufferedReader(new FileReader(csvPath));
                int spaceLineNum = 0;
                int commentNum = 0;

                while ((line = br.readLine()) != null) {
                    // String.split drops trailing empty fields. So 'A,B,' counts as two fields,
                    // while ',' gives none and a value that contains a comma gives three, and both
                    // of those lines are rejected.
                    String[] splitString = line.split(csvSplitBy);

                    //if (content line)
                    if (splitString.length == 2) {
                        //(ex. KEY ,  VALUE) skip
                        if (splitString[0].equals("KEY") && splitString[1].equals("VALUE")) {
                            // The header row is matched before trimming, so it is skipped only
                            // when it reads exactly KEY,VALUE.
                            continue;
                        }

                        //otherwise
                        String key = splitString[0].trim();
                        String value = splitString[1].trim();
                        // A repeated key replaces the earlier value but keeps the position of its
                        // first occurrence.
                        retMaps.put(key, value);
                    }
                    //if space line -> use default fixed key(space line), value(empty)
                    else if (splitString.length == 1 && splitString[0].length() == 0) {
                        retMaps.put(CSV2StringFile.MAP_KEY_SPACELINE + String.valueOf(spaceLineNum++), splitString[0]);
                        CSV2StringFile.PRINT_INFO("space line(" + splitString.length + ") content: " + line);
                    }
                    //if comment line (starts with '#') -> use default fixed key(comment), value(line)
                    else if (splitString.length == 1 && splitString[0].charAt(0) == '#') {
                        // A '#' line that contains one comma splits into two fields and is read as
                        // a key/value row instead. A line of only spaces is neither empty nor
                        // starts with '#', so it is rejected.
                        retMaps.put(CSV2StringFile.MAP_KEY_COMMANT + String.valueOf(commentNum++), splitString[0]);
                        CSV2StringFile.PRINT_INFO("commnet(" + splitString.length + ") content: " + line);
                    }
                    else {
                        CSV2StringFile.PRINT_ERROR("invalid split length(" + splitString.length + ") content: " + line);
                    }
                }

            } catch (FileNotFoundException e) {
                CSV2StringFile.PRINT_ERROR("FileNotFoundException " + e.toString());
            } catch (IOException e) {
                CSV2StringFile.PRINT_ERROR("IOException " + e.toString());
            } catch (Exception e) {
                CSV2StringFile.PRINT_ERROR("Exception " + e.toString());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        CSV2StringFile.PRINT_ERROR("IOException " + e.toString());
                    }
                }
            }
        }

        return retMaps;
    }
}
