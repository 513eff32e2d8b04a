/*
 * Three fixed tag constants whose ordinals follow declaration order: None 0, Short 1, Long 2.
 */
package de.pridanex.irmgard.models

enum class LetterTag {
    None,
    Short,
    Long
}
