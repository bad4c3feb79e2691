package device

import yo.host.YoHost

object DeviceProfile {
    fun isTablet() = YoHost.getInstance().resources.configuration.smallestScreenWidthDp >= 600
    fun isPhone() = !isTablet()
}
