/*
 * Carries a finished iteration, whether it succeeded, and whether feedback is wanted.
 */
package de.pridanex.irmgard.fragments

import de.pridanex.irmgard.models.Iteration

class IterationFinishedEventArgs(var iteration: Iteration, var success: Boolean = false, var provideFeedback: Boolean = false)
