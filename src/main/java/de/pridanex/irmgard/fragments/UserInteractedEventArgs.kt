/*
 * Tells listeners whether the user's input is ready, defaulting to false.
 */
package de.pridanex.irmgard.fragments

class UserInteractedEventArgs(var isReady: Boolean = false)
