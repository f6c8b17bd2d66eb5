package app.common.device.util

import android.content.Context

/**
 * Phone or tablet: a device whose smallest screen width is below 600 dp gets the phone layouts,
 * a wider one gets the tablet layouts.
 */
object DeviceUtils {

    /** True on a phone (smallest width below 600 dp), false on a tablet. */
    @JvmStatic
    fun isMobile(ctx: Context): Boolean = ctx.resources.configuration.smallestScreenWidthDp < 600

    /** Same as [isMobile]. */
    @JvmStatic
    fun isPhone(ctx: Context): Boolean = isMobile(ctx)

    /** Phones are kept in portrait; tablets may also use landscape. */
    @JvmStatic
    fun isPortraitOnly(ctx: Context): Boolean = isPhone(ctx)
}
