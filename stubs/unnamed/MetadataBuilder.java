package unnamed;

/** The fields of a Media3 MediaMetadata.Builder that the sounds service fills; built by TrackMetadata. */
public final class MetadataBuilder {
    public CharSequence title;
    public CharSequence subtitle;
    public CharSequence albumTitle;
    byte[] artwork;
    Integer artworkType;

    public void setArtwork(byte[] data, int pictureType) {
        artwork = data;
        artworkType = pictureType;
    }
}
