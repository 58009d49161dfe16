package com.example.fz_video_player_plugin

/** The kinds of player; Dart names them by number (the ordinal). */
enum class FzPlayerType {
    /**
     * Dart sends the ordinal, so reordering changes what each number means. New types belong at
     * the end.
     */
    VIDEO, LIST_VIDEO, FLOAT, LIVE, LIVE_PLAYBACK, TV;

    companion object {
        /** The type of a number, VIDEO for a number that names none. */
        fun getFzPlayerType(type: Int): FzPlayerType = values().getOrElse(type) { VIDEO }
    }
}
