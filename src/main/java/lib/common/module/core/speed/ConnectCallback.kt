package lib.common.module.core.speed

class ConnectCallback(val type: Int, val value: Int) {
    val data: Int get() = value
}
