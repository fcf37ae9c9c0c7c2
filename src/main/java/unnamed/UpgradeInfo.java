/*
 * Models the version check's reply as a flag plus an optional ClientVersion that describes the
 * offered build. Every field has a getter only, so the values are filled from outside the class.
 */
package unnamed;

/** The version service's answer: the newer version to offer (null when none) and the new-version flag. */
public class UpgradeInfo {
    private ClientVersion clientVersion;
    private NewVersionFlag newVersionFlag;

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public NewVersionFlag getNewVersionFlag() {
        return newVersionFlag;
    }

    public enum NewVersionFlag {
        NONE, NEW;

        /** 1 when there is a newer version, else 0. */
        public int getValue() {
            // The value comes from declaration order: NONE is 0 and NEW is 1. Reordering the
            // constants or inserting a new one changes what getValue reports.
            return ordinal();
        }
    }

    public static class ClientVersion {
        private String number;
        private String fileSize;
        private String description;
        /**
         * Holds whether the offered build may be skipped, as one of the UpgradeType constants.
         */
        private UpgradeType upgradeType;
        private String url;

        public String getNumber() {
            return number;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getDescription() {
            return description;
        }

        public UpgradeType getUpgradeType() {
            return upgradeType;
        }

        /** The package's path on the server. */
        public String getUrl() {
            return url;
        }
    }
}
