/*
 * Contract for attaching an accessibility view embedder, checking a feature by id, setting a mode
 * and resetting.
 */
package unnamed;

public interface ViewHandler {
    void attachView(io.flutter.view.AccessibilityViewEmbedder accessibilityViewEmbedder);

    boolean hasFeature(int feature);

    void setMode(int mode);

    void reset();
}
