/*
 * Zero-argument Kotlin lambda whose `kind` decides what `invoke` builds from `payload`, which it
 * casts to a type that matches the kind. Kind 0 joins three `SessionKey` parts into one
 * `BigInteger`, 1 sets a flag and returns `Unit`, 2 makes a scaling `Matrix`, and 3 wraps a
 * `Bitmap` in a new `Canvas`. Every other kind builds the `MediaFormat` for a video encoder,
 * clamping the bitrate to what the codec reports it can take.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.replay.ScreenshotRecorderConfig;

import java.math.BigInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReplayFunction extends Lambda implements Function0 {
    public final int kind;
    public final Object payload;

    public ReplayFunction(int kind, Object payload) {
        super(0);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SessionKey sessionKey = (SessionKey) this.payload;
                // Computes ((high << 32) | mid) << 32 | low; for example high 1, mid 0 and low 5
                // give 2^64 + 5.
                return BigInteger.valueOf(sessionKey.high).shiftLeft(32).or(BigInteger.valueOf(sessionKey.mid)).shiftLeft(32)
                        .or(BigInteger.valueOf(sessionKey.low));
            case 1:
                ((io.sentry.android.replay.v) this.payload).e.set(true);
                return Unit.INSTANCE;
            case 2:
                Matrix matrix = new Matrix();
                ScreenshotRecorderConfig screenshotRecorderConfig = ((io.sentry.android.replay.screenshot.c) this.payload).d;
                // Anything drawn through this matrix is scaled by the config's X and Y factors;
                // factors of 0.5 and 0.5 halve both dimensions.
                matrix.preScale(screenshotRecorderConfig.getScaleFactorX(), screenshotRecorderConfig.getScaleFactorY());
                return matrix;
            case 3:
                // Each call makes a new `Canvas` that draws into the same bitmap value.
                return new Canvas((Bitmap) ((io.sentry.android.replay.util.f) this.payload).d_2.getValue());
            default:
                EncoderParams encoderParams = (EncoderParams) this.payload;
                io.sentry.android.replay.video.a config = (io.sentry.android.replay.video.a) encoderParams.config;
                SentryOptions sentryOptions = (SentryOptions) encoderParams.options;
                String mimeType = config.f;
                int bitRate = config.e;
                try {
                    MediaCodecInfo.VideoCapabilities videoCapabilities =
                            ((MediaCodec) encoderParams.codec).getCodecInfo().getCapabilitiesForType(mimeType).getVideoCapabilities();
                    // Null capabilities skip the check. An out-of-range rate is clamped to the
                    // nearest bound, so a range of 64000 to 20000000 turns a requested 30000000
                    // into 20000000.
                    if (videoCapabilities != null && !videoCapabilities.getBitrateRange().contains(bitRate)) {
                        sentryOptions.getLogger().log(SentryLevel.DEBUG,
                                "Encoder doesn't support the provided bitRate: " + bitRate + ", the value will be clamped to the closest one");
                        bitRate = ((Number) videoCapabilities.getBitrateRange().clamp(Integer.valueOf(bitRate))).intValue();
                    }
                } catch (Throwable th) {
                    sentryOptions.getLogger().log(SentryLevel.DEBUG, "Could not retrieve MediaCodec info", th);
                }
                // `config.b` and `config.c` go in as the frame width and height.
                MediaFormat createVideoFormat = MediaFormat.createVideoFormat(mimeType, config.b, config.c);
                // `COLOR_FormatSurface` makes the encoder take its frames from an input Surface
                // instead of byte buffers.
                createVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                createVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                createVideoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, config.d);
                // Asks for a key frame every 6 seconds.
                createVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 6);
                return createVideoFormat;
        }
    }
}
