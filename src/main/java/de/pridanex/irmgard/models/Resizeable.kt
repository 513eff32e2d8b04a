/*
 * Contract for types that expose a mutable integer size, as Picture does.
 */
package de.pridanex.irmgard.models

interface Resizeable {
    var size: Int
}
