package unnamed;

/** A message that may carry extensions, built by DelegatingSource. This runtime keeps no extensions. */
public abstract class ExtendableRecord extends MessageLite {
}
