package unnamed;

import java.util.Collections;
import java.util.Set;

/** The operating systems whose apps this client lists. */
public class OsTypeUtils {
	public static Set<String> getOsTypes() {
		return Collections.singleton("ANDROID");
	}
}
