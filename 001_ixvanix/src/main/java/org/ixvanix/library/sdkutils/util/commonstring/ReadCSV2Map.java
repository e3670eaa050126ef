/*
 * Reads a UTF-8 csv line by line into a LinkedHashMap, so entries keep file order. Two-field lines
 * become trimmed key/value pairs, blank and '#' lines are kept under numbered marker keys, and
 * other lines are logged and skipped. A bad path or unopenable file yields null.
 */
package org.ixvanix.library.sdkutils.util.commonstring;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadCSV2Map {

	public static Map<String, String> readCSVCotent2Map(String csvPath) {

		Map<String, String> retMaps = null;

		String line = "";
		String csvSplitBy = ",";

		if(csvPath != null && csvPath.length() > 0) {
		} else {
			CSV2StringFile.PRINT_ERROR("Invalid csv Path(NULL or zero length");
			return retMaps;
		}

		// The csv is read as UTF-8, matching the charset of the output file.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(csvPath), StandardCharsets.UTF_8))) {

			retMaps = new LinkedHashMap<String, String>();
			
			String[] splitString;
			String key, value;
			// Duplicate space line and comment line keys in map using count
			// value.
			int SpaceLineNum = 0;
			int CommentNum = 0;
			while ((line = br.readLine()) != null) { 
				// split drops trailing empty fields: "A," gives ["A"], ",," gives none, "A,b,c"
				// gives three, and "" gives [""].
				splitString = line.split(csvSplitBy);		
				if (splitString.length == 2) { // Normal line condition
					// The header test uses untrimmed fields, so "KEY, VALUE" becomes an ordinary
					// entry.
					if (splitString[0].equals("KEY") && splitString[1].equals("VALUE")) {
						// Do not add csv table titile("KEY,VALUE")
						continue;
					}
					key = splitString[0].trim();
					value = splitString[1].trim();
					
					// A repeated key takes the later value but keeps its first position.
					retMaps.put(key, value);

				} else if (splitString.length == 1 && (splitString[0].length() == 0)) { // Empty line condition
					// The counter keeps marker keys distinct, ending in 0, 1 and so on; without it
					// each blank line would overwrite the last.
					retMaps.put(CSV2StringFile.MAP_KEY_SPACELINE + String.valueOf(SpaceLineNum++), splitString[0]);
					CSV2StringFile.PRINT_INFO("space line(" + splitString.length + ") content: " + line);
					
				} else if (splitString.length == 1 && (splitString[0].charAt(0) == '#')) { // Comment line condition
					retMaps.put(CSV2StringFile.MAP_KEY_COMMANT + String.valueOf(CommentNum++), splitString[0]);
					CSV2StringFile.PRINT_INFO("comment(" + splitString.length + ") content: " + line);
				} else {
					CSV2StringFile.PRINT_ERROR("invalid split length(" + splitString.length + ")" + " content: " + line);
				}
			} // end while

		} catch (FileNotFoundException e) {
			CSV2StringFile.PRINT_ERROR("FileNotFoundException " + e.toString());
		} catch (IOException e) {
			CSV2StringFile.PRINT_ERROR("IOException " + e.toString());
		} catch (Exception e) {
			CSV2StringFile.PRINT_ERROR("Exception " + e.toString());
		}
		
		return retMaps;
	}
}
