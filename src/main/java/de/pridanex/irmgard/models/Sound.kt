/*
 * Contract for models exposing a sound path, which implementers need only make readable.
 */
package de.pridanex.irmgard.models

interface Sound {
    val soundPath: String
}
