package unnamed;

import android.media.MediaCodec;

import io.sentry.SentryOptions;

/** What ReplayFunction's default kind builds the video MediaFormat from: the encoder config, options and codec. */
public final class EncoderParams {
    public final io.sentry.android.replay.video.a config;
    public final SentryOptions options;
    public final MediaCodec codec;

    public EncoderParams(io.sentry.android.replay.video.a config, SentryOptions options, MediaCodec codec) {
        this.config = config;
        this.options = options;
        this.codec = codec;
    }
}
