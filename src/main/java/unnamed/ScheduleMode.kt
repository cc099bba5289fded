package unnamed

/** The schedule's overlay look, stored as its ordinal in text (same ordinals as FilterMode). */
enum class ScheduleMode { DIM, BLUE_LIGHT, ADVANCED }
