/*
 * Holds public fields for one parsed markup tag plus two static string helpers; the constructor
 * nulls five fields, so tagAlt and tagText alone start as empty strings.
 */
package com.syledor.tapatalkpro.util;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagParser {

	public String tagName = new String();

	public String tagValue = new String();

	public String tagSource = new String();

	public String tagHref = new String();

	public String tagTitle = new String();
	
	public String tagAlt = new String();
	
	public String tagText=new String();
	
	public EditText editText;

	public TagParser() {
		super();

		tagName = null;
		tagValue = null;
		tagSource = null;
		tagHref = null;
		tagTitle = null;

	}

	// Unescapes an attribute value and strips its surrounding quotes
	static String stripAttributeQuotes(String value) {
		// The order matters: "&amp;quot;" becomes "&quot;", not a quote character.
		String result = value.replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
		// With a space and a leading quote, the text between the first pair of quotes is kept: "a
		// b" c gives a b.
		if (result.contains(" ") && result.startsWith("\"")) {
			result = result.split("\"")[1];
		} else if (result.contains(" ")) {
			// Otherwise only the first space-separated word is kept, unquoted if it is quoted: 'x'
			// y gives x, and x y gives x.
			String[] parts = result.split(" ");
			if (parts[0].trim().endsWith("\"") && parts[0].trim().startsWith("\"")
					|| parts[0].trim().endsWith("'") && parts[0].trim().startsWith("'")) {
				result = parts[0].substring(1, parts[0].length() - 1);
			} else {
				result = parts[0];
			}
		} else if (result.endsWith("\"") && result.startsWith("\"") || result.endsWith("'") && result.startsWith("'")) {
			result = result.substring(1, result.length() - 1);
		}
		return result;
	}

	// Returns group 1 of the last match of the pattern in the input
	static String findLastGroup(String regex, String input) {
		// Returns "" when nothing matches; the regex must define group 1, or group(1) throws.
		// Example: a(\d) on a1a2 gives 2.
		String result = "";
		Matcher matcher = Pattern.compile(regex).matcher(input);
		while (matcher.find()) {
			result = matcher.group(1);
		}
		return result;
	}

}
