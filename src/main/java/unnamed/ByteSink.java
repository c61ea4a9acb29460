package unnamed;

/** The decode state ObjectCodec.writeBytes is handed; a parse here keeps its state in MessageHeader. */
public final class ByteSink {
}
