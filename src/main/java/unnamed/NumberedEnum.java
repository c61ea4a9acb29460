package unnamed;

/** An enum with a wire number (ServiceStatus). */
public interface NumberedEnum {
    int getNumber();
}
