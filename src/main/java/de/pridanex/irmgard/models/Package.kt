/*
 * A serializable package record that steps forward and backward through its ordered module list,
 * finding the given module by equality.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
data class Package (
    val id: Int,
    val name: String,
    val color: String,
    val isEnabled: Boolean,
    val videoPath: String,
    val assetPack: String,
    var modules: List<Module>) {
        /**
         * indexOf gives -1 for a missing module, so any non-empty list reports a next one; with 3
         * modules, index 2 gives 2 > 2, false.
         */
        fun hasNextModule(currentModule: Module): Boolean {
            val index = modules.indexOf(currentModule)
            if(modules.size - 1 > index)
                return true
            return false
        }
        /**
         * A module missing from the list yields the first module.
         */
        fun getNextModule(currentModule: Module): Module? {
            if(hasNextModule(currentModule))
                return modules[modules.indexOf(currentModule) + 1]

            return null
        }
        /**
         * A missing module (index -1) gives false.
         */
        fun hasPreviousModule(currentModule: Module): Boolean {
            val index = modules.indexOf(currentModule)
            if(index > 0)
                return true

            return false
        }
        fun getPreviousModule(currentModule: Module): Module? {
            if(hasPreviousModule(currentModule)) {
                return modules[modules.indexOf(currentModule) - 1]
            }
            return null
        }
}
