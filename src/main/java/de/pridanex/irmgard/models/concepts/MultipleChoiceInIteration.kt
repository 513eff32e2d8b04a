/*
 * Plain enum of three constants with no fields or annotations.
 */
package de.pridanex.irmgard.models.concepts

enum class MultipleChoiceInIteration {
    TaskBased,
    Yes,
    No
}
