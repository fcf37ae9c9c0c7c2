/*
 * Holds string helpers: a display-width estimate, one-decimal formatting, and empty and blank
 * checks.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
  /**
   * 获取字符串逻辑长度
   * 
   * @param s
   *          待计算字符串
   * @return 字符串逻辑长度
   */
  public static int getTextWidth(String s) {

    int len = 0;
    Pattern p = Pattern.compile("[^\\x00-\\xff]");
    Matcher m = p.matcher(s);

    while (m.find())
      len++;

    int strLen = s.length();// 获取字符串的长度
    strLen = strLen - len;// 英文半角
    // Odd narrow counts round up, so 3 narrow characters count as 2.
    if (strLen % 2 != 0) {
      len = len + (strLen + 1) / 2;
    } else {
      len = len + strLen / 2;
    }
    return len;
  }

  public final static String formatFloat(float value) {

    // Keeps at most one decimal with trailing zeros dropped: 2.0 gives "2" and 2.36 gives "2.4".
    return new DecimalFormat("#.#").format(value);
  }

  public final static boolean isEmpty(String input) {
    // Whitespace-only text and the literals "null" and "NULL" count as empty; "Null" does not.
    return TextUtils.isEmpty(input)
            || TextUtils.isEmpty(input.trim())
            || "null".equals(input)
            || "NULL".equals(input);
  }

  /**
   * Null or whitespace only.
   */
  public final static boolean isBlank(String input) {
    // Unlike isEmpty, the text "null" is not blank here.
    return input == null || input.trim().isEmpty();
  }
}
