/*
 * Callback interface through which tunnel events arrive as `EmptyMarker` values.
 */
package unnamed;

public interface TunnelListener {
    void onEvent(EmptyMarker event);
}
