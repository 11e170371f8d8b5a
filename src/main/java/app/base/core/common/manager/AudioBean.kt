package app.base.core.common.manager

object AudioBean {

    fun stopPlaying(notify: Boolean) {
    }
}
