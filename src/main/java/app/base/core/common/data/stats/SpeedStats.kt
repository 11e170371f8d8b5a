/*
 * Holds three integer counters; value and finalValue are aliases that read and write maxSpeed and
 * finalSpeed.
 */
package app.base.core.common.data.stats

class SpeedStats {
    var maxSpeed = 0
    var nds = 0
    var finalSpeed = 0
    var value: Int
        get() = maxSpeed
        set(v) { maxSpeed = v }
    var finalValue: Int
        get() = finalSpeed
        set(v) { finalSpeed = v }
}
