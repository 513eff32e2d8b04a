/*
 * Sound concepts play and toggle their selection on every click, instead of alternating.
 */
package de.pridanex.irmgard.fragments.concepts

import android.view.View

class SingleSCFragment : SelectConceptFragment() {

    override fun conceptViewClickPlaySoundClickSelectItem(view: View) {
        conceptViewClickPlaySound(view)
        conceptViewClickSelectItem(view)
    }
}
