package unnamed;

/** The extension registry a parse is handed. This runtime keeps no extensions, so it only rides along. */
public final class WriteContext {
}
