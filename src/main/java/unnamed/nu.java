package unnamed;

/** DisplayImageOptions under its short name: os() the builder, t(..) cloneFrom, ot() build. */
public class nu extends DisplayImageOptions {
    nu(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        super(options);
    }
}
