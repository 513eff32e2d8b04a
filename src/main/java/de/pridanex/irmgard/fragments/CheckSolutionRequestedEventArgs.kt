/*
 * Empty argument type signalling that a solution check was requested.
 */
package de.pridanex.irmgard.fragments

class CheckSolutionRequestedEventArgs
