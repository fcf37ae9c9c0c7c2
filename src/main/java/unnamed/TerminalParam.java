package unnamed;

/** The screen's size in pixels. */
public class TerminalParam {
    private final int width;
    private final int height;

    public TerminalParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
