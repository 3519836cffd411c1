/*
 * Tests run rememberPooledPlayer under host with a logging InMemoryPool, then compare the joined
 * log with the expected order of pool, setup, teardown and return events.
 */
package androidx.media3.ui.compose.lifecycle

import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import example.*
import kotlin.test.*
import kotlinx.coroutines.test.runTest

// Virtual time: acquisitions wait until the host does.
class PlayerTest {
  private val log = mutableListOf<String>()
  /**
   * The first composition returns null; after the pool's delay it makes player1 and runs setup,
   * and the recomposition returns it.
   */
  private val setUp = "returned null, made player1, setup player1 for a, returned player1"

  private fun play(vararg uris: String): String {
    runTest { play(uris.asList(), log::add) }
    return log.joinToString()
  }

  @Test
  fun acquiresSetsUpAndGivesBackOnLeaving() =
    assertEquals("$setUp, teardown player1 (step 0), yield player1", play("a"))

  @Test
  fun cancelsPendingAndYieldsWithoutTeardown() = runTest {
    val uri = mutableStateOf("a")
    val pool = InMemoryPool(log::add)
    host({ rememberPooledPlayer(MediaItem.fromUri(uri.value), pool, {}) }) { settle ->
      uri.value = "b"
      settle()
    }
    assertEquals("made player1, yield player1", log.joinToString())
  }

  @Test
  fun switchesMediaItem() =
    assertContains(play("a", "b"), "teardown player1 (step 1), yield player1, returned null, setup player1 for b")

  /**
   * Both steps use URI a, so the MediaItems are equal and player1 is kept; teardown names step 1,
   * so the latest lambda runs.
   */
  @Test
  fun keepsPlayerForNewLambdas() =
    assertEquals("$setUp, returned player1, teardown player1 (step 1), yield player1", play("a", "a"))
}
