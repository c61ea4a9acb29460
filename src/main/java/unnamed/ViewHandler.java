package unnamed;

public interface ViewHandler {
    void attachView(io.flutter.view.b accessibilityViewEmbedder);

    boolean hasFeature(int feature);

    void setMode(int mode);

    void reset();
}
