package app.base.core.common.manager

/**
 * Exposes stopPlaying as a singleton entry point that takes a notify flag.
 */
object PlayerManager {

    fun stopPlaying(notify: Boolean) {
    }
}
