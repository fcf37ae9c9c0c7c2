/*
 * Tests whether a whole string matches a regex, recompiling it each call; a null subject gives
 * false.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

	public static boolean matches(String sub, String regex) {
		Pattern p = Pattern.compile(regex);
		boolean matches = false;
		if (sub != null) {
			Matcher matcher = p.matcher(sub);
			matches = matcher.matches();
		}
		return matches;
	}

}
