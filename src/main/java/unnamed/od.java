package unnamed;

import com.nostra13.universalimageloader.core.assist.FailReason;

/** Why an image failed to load (Universal Image Loader's FailReason). */
public class od extends FailReason {
    od(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
