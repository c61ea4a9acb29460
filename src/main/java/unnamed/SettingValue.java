package unnamed;

/** A preference's key: its name, whatever type of value it holds. */
public final class SettingValue {
    public final String name;

    public SettingValue(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SettingValue && name.equals(((SettingValue) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
