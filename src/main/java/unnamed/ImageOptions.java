package unnamed;

/** The app's display options. */
public class ImageOptions {
    public static final nu DEFAULT = DisplayImageOptions.os().ar(true).as(true).ot();
    public static final nu DEFAULT_ICON = DEFAULT;
    public static final nu DEFAULT_TYPE = DEFAULT;
    public static final nu displayOptions = DEFAULT;
    public static final nu DEFAULT_AVATAR = DisplayImageOptions.os().t(DEFAULT).a(new FadeDisplayer()).ot();
}
