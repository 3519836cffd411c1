// Stand-ins for the media library's player types.
package androidx.media3.common

interface Player

/** Equal when made from the same URI. */
data class MediaItem(val uri: String) {
  companion object {
    fun fromUri(uri: String) = MediaItem(uri)
  }
}

interface PlayerPool<T : Player> {
  suspend fun acquire(): T

  fun yield(player: T)
}
