/*
 * Creates the settings channel over the given messenger with the JSON codec, and keeps it next to
 * a separately built ConfigManager with no messenger that serves as a buffer.
 */
package unnamed;

public final class SettingsChannelHolder {
    public final ConfigManager settingsBuffer = new ConfigManager();
    public final ConfigManager settingsChannel;

    public SettingsChannelHolder(io.flutter.plugin.common.BinaryMessenger messenger) {
        this.settingsChannel = new ConfigManager(messenger, "flutter/settings", JsonCodec.INSTANCE, 8);
    }
}
