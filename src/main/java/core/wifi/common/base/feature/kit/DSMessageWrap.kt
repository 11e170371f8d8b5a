package core.wifi.common.base.feature.kit

/**
 * EventBus message for the Wi-Fi tab.
 */
class DSMessageWrap(val message: String?)
