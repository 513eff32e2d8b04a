/*
 * Carries the zero-based index of the iteration now in progress.
 */
package de.pridanex.irmgard.fragments

class IterationChangedEventArgs(var iterationIndex: Int)
