/*
 * A Lesson subtype serialized under the name "Extra.Memory", with a fixed pair count.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Lesson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("Extra.Memory")
class Memory: Lesson() {
    /**
     * Fixed at 8 pairs, which gives 16 cards.
     */
    val countOfCardPairs = 8
}
