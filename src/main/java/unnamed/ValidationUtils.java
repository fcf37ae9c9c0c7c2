package unnamed;

public class ValidationUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
