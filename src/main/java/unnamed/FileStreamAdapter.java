/*
 * Forwards writes and flushes to a wrapped FileOutputStream but makes close() do nothing, so code
 * handed this stream can finish with it without closing the file underneath. The public stream
 * field lets the owner reach the wrapped stream, and the owner stays responsible for closing it.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileStreamAdapter extends OutputStream {
    public final FileOutputStream stream;

    public FileStreamAdapter(FileOutputStream fileOutputStream) {
        this.stream = fileOutputStream;
    }

    // Closing is left to the owner of the wrapped stream.
    @Override
    public final void close() {
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        this.stream.write(buffer);
    }

    @Override
    public final void write(int b) throws IOException {
        this.stream.write(b);
    }

    /**
     * This overload declares no IOException, so any failure from the wrapped write, checked or
     * not, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public final void write(byte[] buffer, int offset, int length) {
        try {
            this.stream.write(buffer, offset, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
