// Stand-in for Flutter's engine (io.flutter.embedding.engine.renderer.FlutterRenderer): the engine's
// surface renderer. No engine draws here; the pointer converter only keeps a reference to it.
package io.flutter.embedding.engine.renderer;

public class FlutterRenderer {
}
