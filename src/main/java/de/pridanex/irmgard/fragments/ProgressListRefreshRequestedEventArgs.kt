/*
 * Carries the lesson whose progress list should be redrawn.
 */
package de.pridanex.irmgard.fragments

import de.pridanex.irmgard.models.Lesson

class ProgressListRefreshRequestedEventArgs(val lesson: Lesson)
