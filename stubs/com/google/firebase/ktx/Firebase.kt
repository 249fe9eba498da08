// Stand-in for the Firebase Kotlin entry point (not served here): only a receiver for extensions.
package com.google.firebase.ktx

object Firebase
