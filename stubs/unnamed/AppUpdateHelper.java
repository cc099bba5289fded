package unnamed;

/** Stand-in for the Play in-app update helper (not used here): a type name only, never created. */
public final class AppUpdateHelper {
}
