package com.example.fz_video_player_plugin.bean

/** One quality of a video: its url, its label, and whether it plays first. */
data class ResolutionUrl(val url: String, val resolution: String, val isDefault: Boolean)
