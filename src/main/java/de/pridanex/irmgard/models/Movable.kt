/*
 * Contract for types exposing mutable integer moveLeft and moveRight properties.
 */
package de.pridanex.irmgard.models

interface Movable {
    var moveLeft: Int
    var moveRight: Int
}
