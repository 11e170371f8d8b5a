package lib.common.module.core.speed

class SpeedEvent(val type: Int, val value: Int) {
    val data: Int get() = value
}
