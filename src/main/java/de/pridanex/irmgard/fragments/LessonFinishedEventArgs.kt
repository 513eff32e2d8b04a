/*
 * Tells listeners the lesson ended and whether feedback should be given.
 */
package de.pridanex.irmgard.fragments

class LessonFinishedEventArgs(var provideFeedback: Boolean = false)
