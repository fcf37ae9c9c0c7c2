package unnamed;

import com.belnevia.wisedu.application.LauncherApplication_;

/** URLs of the server's stored files: an image by its file id, and the upload address. */
public class AvatarUrlBuilder {
    public static String getAvatarUrl(long idFile) {
        return AppConfig.getBaseUrl(LauncherApplication_.getInstance()) + "files/" + idFile;
    }

    public static String getUploadUrl() {
        return AppConfig.getBaseUrl(LauncherApplication_.getInstance()) + "upload";
    }
}
