// Stand-in for Flutter's embedding (io.flutter.view.AccessibilityViewEmbedder): embeds a platform
// view's accessibility tree in Flutter's. No engine runs here; handlers only keep a reference to it.
package io.flutter.view;

public class AccessibilityViewEmbedder {
}
