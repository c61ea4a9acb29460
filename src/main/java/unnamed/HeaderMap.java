package unnamed;

import java.util.LinkedHashMap;

/** Response headers by name, in arrival order. */
public final class HeaderMap extends LinkedHashMap<String, String> {
}
