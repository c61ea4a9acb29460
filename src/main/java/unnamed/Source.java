package unnamed;

/** A message whose builder is the plain WrapperImpl. */
public abstract class Source extends MessageLite {
}
