package unnamed;

/** A listener of one image load that overrides only what it needs. */
public class pg extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
