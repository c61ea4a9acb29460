package unnamed;

/**
 * Keeps the accessibility embedder attached to the views and the feature bits of the current mode;
 * reset drops both.
 */
public final class ViewHandlerImpl implements ViewHandler {
    public io.flutter.view.AccessibilityViewEmbedder embedder;
    public int mode;

    @Override
    public void attachView(io.flutter.view.AccessibilityViewEmbedder accessibilityViewEmbedder) {
        this.embedder = accessibilityViewEmbedder;
    }

    @Override
    public boolean hasFeature(int feature) {
        return (this.mode & feature) != 0;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void reset() {
        this.embedder = null;
        this.mode = 0;
    }
}
