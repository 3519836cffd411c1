// Stand-in for the media library's UnstableApi marker.
package androidx.media3.common.util

annotation class UnstableApi
