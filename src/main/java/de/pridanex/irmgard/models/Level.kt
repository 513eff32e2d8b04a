/*
 * Serializable level description whose ordered module list supports stepping forward and backward
 * from a given module, found by its first equal entry.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
data class Level (val id: Int,
                  val name: String,
                  val color: String,
                  val isEnabled: Boolean,
                  val videoPath: String,
                  val modules: List<Module>){

    /**
     * With three modules, index 2 gives 2 > 2, false, so there is no next; an absent module gives
     * index -1, making the first module next.
     */
    fun hasNextModule(currentModule: Module): Boolean = modules.size-1 > modules.indexOf(currentModule)
    fun getNextModule(currentModule: Module): Module? =
            if(hasNextModule(currentModule)) modules[modules.indexOf(currentModule)+1] else null

    /**
     * An absent module gives index -1, so it never has a previous one.
     */
    fun hasPreviousModule(currentModule: Module): Boolean = modules.indexOf(currentModule) > 0
    fun getPreviousModule(currentModule: Module): Module? =
            if(hasPreviousModule(currentModule)) modules[modules.indexOf(currentModule)-1] else null
}
