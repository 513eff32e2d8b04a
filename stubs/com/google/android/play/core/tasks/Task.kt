// Stand-in for Play core's Task (see assetpacks/AssetPackManager.kt): the result of a finished request.
package com.google.android.play.core.tasks

class Task<ResultT> internal constructor(val result: ResultT)
