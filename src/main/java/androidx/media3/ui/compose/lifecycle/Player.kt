/*
 * Acquires a pooled Player for a media item within a composition and returns it once ready. A
 * DisposableEffect starts the acquisition in a remembered coroutine scope and publishes the result
 * through Compose state. Disposing the effect cancels any pending acquisition, tears down and
 * yields any acquired player, and clears the state.
 */
package androidx.media3.ui.compose.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.PlayerPool
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acquires a [Player] from a [PlayerPool] asynchronously, managing its lifecycle within a Compose
 * composition.
 *
 * The acquired [Player] is stored internally in a [MutableState]. When the composable leaves the
 * composition, the [playerPool]'s yield method is called for that player.
 *
 * @param T The type of [Player] to acquire from the pool.
 * @param mediaItem The [MediaItem] keying the pooled [Player]. If this [MediaItem] changes, the
 *   previously acquired [Player] is yielded back to the pool and a new one is acquired.
 * @param playerPool The [PlayerPool] to acquire the [Player] from.
 * @param playerSetup A lambda that is called on a pooled player once it has been acquired.
 * @param playerTeardown A lambda that is called on a pooled player before it is released in the
 *   pool.
 * @return The acquired [Player], or `null` if it's still loading.
 */
@UnstableApi
@Composable
public fun <T : Player> rememberPooledPlayer(
  mediaItem: MediaItem,
  playerPool: PlayerPool<T>,
  playerSetup: (T) -> Unit,
  playerTeardown: ((T) -> Unit)? = null,
): T? {
  val playerState: MutableState<T?> = remember { mutableStateOf(null) }
  val scope = rememberCoroutineScope()
  // The latest lambdas are read through state, so passing new ones never restarts the effect or
  // reacquires a player.
  val currentSetup = rememberUpdatedState(playerSetup)
  val currentTeardown = rememberUpdatedState(playerTeardown)
  DisposableEffect(mediaItem, playerPool) {
    // Each effect run has its own variable, so onDispose yields only the player that this run
    // acquired.
    var acquiredPlayer: T? = null
    val acquisitionJob: Job =
      scope.launch {
        acquiredPlayer = playerPool.acquire().also { playerState.value = it }
        currentSetup.value(acquiredPlayer!!)
      }
    onDispose {
      // If acquire had not yet returned, acquiredPlayer stays null and nothing is torn down or
      // yielded.
      acquisitionJob.cancel()
      acquiredPlayer?.let {
        // Teardown before releasing the player into the pool.
        currentTeardown.value?.invoke(it)
        playerPool.yield(it)
      }
      // Callers see null while the next acquisition, keyed on the new inputs, is loading.
      playerState.value = null
    }
  }
  // Reading the state here makes the caller recompose when the player arrives or is cleared.
  return playerState.value
}
