/*
 * Holds the three alignment options for text; their declaration order fixes each constant's
 * ordinal.
 */
package de.pridanex.irmgard.models

enum class TextAlignment {
    Center,
    Left,
    Right
}
