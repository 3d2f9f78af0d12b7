// Stand-in for the library's registrar helper that makes a name safe to report.
package com.google.firebase

object FirebaseCommonRegistrar {
    /** Replaces spaces and slashes, which a reported name may not hold, with underscores. */
    fun a(name: String) = name.replace(' ', '_').replace('/', '_')
}
