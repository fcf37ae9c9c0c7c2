package unnamed;

public class SimpleImageLoadingListener extends pg {
}
