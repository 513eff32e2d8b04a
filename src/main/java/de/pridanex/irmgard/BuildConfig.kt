package de.pridanex.irmgard

// Build constants that Gradle would generate; VERSION_NAME matches the manifest's versionName.
object BuildConfig {
    const val VERSION_NAME = "1.0"
}
