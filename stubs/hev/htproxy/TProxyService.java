// Stand-in for hev-socks5-tunnel's JNI entry (hev.htproxy.TProxyService): checks the YAML config file
// and the tun descriptor it is handed and holds them until stop; it moves no packets.
package hev.htproxy;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class TProxyService {
    private static int tunFd = -1;

    /** False when already running, the descriptor is invalid, or the config lacks a tunnel or a socks5 server. */
    public static synchronized boolean TProxyStartService(String path, int fd) {
        if (tunFd >= 0 || fd < 0) {
            return false;
        }
        try {
            String config = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            if (!config.startsWith("tunnel:") && !config.contains("\ntunnel:")) {
                return false;
            }
            // The socks5 section: the indented lines under "socks5:" need a port and an address.
            int start = config.indexOf("\nsocks5:\n");
            if (start < 0) {
                return false;
            }
            String section = config.substring(start + 9).split("\\n(?=\\S)")[0];
            if (!section.matches("(?s).*\\bport: [0-9]+\\b.*") || !section.matches("(?s).*\\baddress: \\S+.*")) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        tunFd = fd;
        return true;
    }

    /** Releases the held descriptor; false when nothing was running. */
    public static synchronized boolean TProxyStopService() {
        if (tunFd < 0) {
            return false;
        }
        try {
            ParcelFileDescriptor.adoptFd(tunFd).close();
        } catch (Exception ignored) {
            // The descriptor was already gone; the tunnel is stopped either way.
        }
        tunFd = -1;
        return true;
    }
}
