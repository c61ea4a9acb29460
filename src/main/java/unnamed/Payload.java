package unnamed;

/** A message as its builders and codecs see it (MessageLite is the one kind there is). */
public interface Payload {
}
