// The example: rememberPooledPlayer for each URI given in turn, printing each step.
package example

import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.Snapshot
import androidx.media3.common.*
import androidx.media3.ui.compose.lifecycle.rememberPooledPlayer
import kotlinx.coroutines.*

class ExamplePlayer(private val name: String) : Player {
  override fun toString() = name
}

/** Waits briefly, then hands back a yielded player or makes one. */
class InMemoryPool(private val log: (String) -> Unit) : PlayerPool<Player> {
  private val free = ArrayDeque<Player>()
  private var made = 0

  override suspend fun acquire(): Player {
    delay(10)
    return free.removeFirstOrNull() ?: ExamplePlayer("player${++made}").also { log("made $it") }
  }

  override fun yield(player: Player) = free.addLast(player.also { log("yield $it") })
}

/** Composes [content]; the settle given to [steps] recomposes, waits for an acquisition, recomposes. */
suspend fun host(content: @Composable () -> Unit, steps: suspend (suspend () -> Unit) -> Unit) = coroutineScope {
  val clock = BroadcastFrameClock()
  val recomposer = Recomposer(coroutineContext + clock)
  val applier =
    object : AbstractApplier<Unit>(Unit) {
      override fun insertTopDown(index: Int, instance: Unit) {}
      override fun insertBottomUp(index: Int, instance: Unit) {}
      override fun remove(index: Int, count: Int) {}
      override fun move(from: Int, to: Int, count: Int) {}
      override fun onClear() {}
    }
  val composition = Composition(applier, recomposer)
  // Started at once, to see state written before the first frame.
  launch(clock, CoroutineStart.UNDISPATCHED) { recomposer.runRecomposeAndApplyChanges() }
  composition.setContent(content)
  steps {
    repeat(2) {
      // Writes outside a composition reach the recomposer once applied.
      Snapshot.sendApplyNotifications()
      while (recomposer.hasPendingWork) {
        clock.sendFrame(0)
        yield()
      }
      delay(50)
    }
  }
  composition.dispose()
  recomposer.cancel()
}

/** Composes for each of [uris] in turn; teardown names the step that made it. */
suspend fun play(uris: List<String>, log: (String) -> Unit) {
  val pool = InMemoryPool(log)
  val step = mutableStateOf(0)
  host({
    val i = step.value
    val player =
      rememberPooledPlayer(MediaItem.fromUri(uris[i]), pool, { log("setup $it for ${uris[i]}") }) {
        log("teardown $it (step $i)")
      }
    log("returned $player")
  }) { settle ->
    for (i in uris.indices) {
      step.value = i
      settle()
    }
  }
}

fun main(args: Array<String>) = runBlocking {
  if (args.isEmpty()) println("usage: give media URIs, e.g. a.mp4 b.mp4") else play(args.asList(), ::println)
}
