package unnamed;

import java.nio.ByteBuffer;

/** Turns call replies into envelopes and back; decodeEnvelope throws an error envelope as ErrorEnvelopeException. */
public interface EnvelopeCodec {
    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message);

    ByteBuffer encodeDetailedErrorEnvelope(String code, String message, Object details);

    Object decodeEnvelope(ByteBuffer buffer);
}
