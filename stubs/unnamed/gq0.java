package unnamed;

/** Stand-in for the remote-config settings (builder and built value): the minimum fetch interval. */
public class gq0 {
    public long x = 43200L;
}
