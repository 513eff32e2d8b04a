/*
 * Serializable shared settings: asset directories for each kind of media and feedback, an intro
 * video path, and the courses.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
data class Common(
    val assetImageDir: String,
    val assetSoundDir: String,
    val assetVideoDir: String,
    val assetPraiseDir: String,
    val assetCriticismDir: String,
    val assetRecurringTaskSoundDir: String,
    val introVideoPath: String,
    val courses: List<Course>
)
