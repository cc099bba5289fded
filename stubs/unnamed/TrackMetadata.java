package unnamed;

import androidx.media3.common.MediaMetadata;

/**
 * Media3 MediaMetadata built from a MetadataBuilder. The subtitle is the line under the title: the
 * media notification shows it as its text (the artist field).
 */
public final class TrackMetadata {
    public final MediaMetadata metadata;

    public TrackMetadata(MetadataBuilder builder) {
        metadata = new MediaMetadata.Builder().setTitle(builder.title).setSubtitle(builder.subtitle)
                .setArtist(builder.subtitle).setAlbumTitle(builder.albumTitle)
                .setArtworkData(builder.artwork, builder.artworkType).build();
    }
}
