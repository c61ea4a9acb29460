/*
 * Marker interface that makes an action type a Kotlin Function.
 */
package unnamed;

import kotlin.Function;

public interface ActionFunction extends Function {
}
