package unnamed

/** The overlay's look, stored as its ordinal: plain dimming, amber blue-light filter, own colour. */
enum class FilterMode { DIM, BLUE_FILTER, ADVANCED }
