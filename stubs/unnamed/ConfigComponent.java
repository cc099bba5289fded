package unnamed;

/** The remote-config component (stand-in o72) under the name MainActivity asks FirebaseApp for. */
public class ConfigComponent extends o72 {
}
