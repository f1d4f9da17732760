/*
 * Draws a configurable heads-up overlay of text widgets for frame rate, ping, coordinates, clock,
 * date, memory, CPU and GPU on each HUD render. Initialization loads the config through
 * ConfigManager and registers renderWidgets with HudRenderCallback. Each frame, renderWidgets
 * refreshes the throttled caches via updateDynamicData, fills each widget's template from
 * ConfigManager.config, groups the enabled widgets by position and passes each group to one of
 * four corner renderers. The cached strings and timestamps are shared object state written only by
 * updateDynamicData, while CPU and GPU details are computed once, on first use.
 */
package net.obrora

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

import org.lwjgl.opengl.GL11

import oshi.SystemInfo

@Environment(EnvType.CLIENT)
object WidgetsClient : ClientModInitializer {
    /**
     * Built on first access. renderWidgets reads cpuInfo every frame, so the oshi hardware query
     * runs on the first render, and its name and logical core count are reused after that.
     */
    private val cpuInfo by lazy { getCpu() }
    /**
     * Evaluated once, inside the HUD render callback, the first time the widget list is built.
     */
    private val gpuInfo by lazy { getGpu() }

    private val timeFormatterWithSeconds = DateTimeFormatter.ofPattern("HH:mm:ss")
    private val timeFormatterWithoutSeconds = DateTimeFormatter.ofPattern("HH:mm")

    /**
     * Keyed by the config's date mode code. updateDynamicData falls back to the FIRST pattern when
     * the configured mode has no entry.
     */
    private val dateFormatters = mapOf(
        DateModes.FIRST.code to DateTimeFormatter.ofPattern("dd.MM.yyyy"),
        DateModes.SECOND.code to DateTimeFormatter.ofPattern("MM.dd.yyyy"),
        DateModes.THIRD.code to DateTimeFormatter.ofPattern("yyyy.MM.dd")
    )

    /**
     * Epoch milliseconds of the last slow refresh (date, memory, ping) and the last clock refresh.
     * Because both start at 0, the first frame refreshes everything.
     */
    private var lastUpdateTime = 0L
    private var lastTimeUpdate: Long = 0L

    /**
     * Only updateDynamicData writes these values and renderWidgets only reads them. cachedPing
     * stays -1 until a ping is found, and cachedMemory holds used, max and free megabytes in that
     * order.
     */
    private var cachedTime: String = ""
    private var cachedDate: String = ""
    private var cachedMemory: List<Long> = listOf(0L, 0L, 0L)
    private var cachedPing: Int = -1

    /**
     * Slow data refreshes at most once a second. The clock refreshes every 100 ms, so a seconds
     * display changes within 100 ms of the real tick.
     */
    private const val UPDATE_INTERVAL_MS: Long = 1000
    private const val TIME_UPDATE_INTERVAL_MS: Long = 100

    /**
     * The config must be loaded before the renderer is registered, since every frame reads
     * ConfigManager.config.
     */
    override fun onInitializeClient() {
        ConfigManager.loadConfig()
        registerHudRenderer()
    }

    /**
     * Finds the player-list entry whose method_2966 value equals that of field_1724 and returns
     * its method_2959 value. It returns null when either lookup yields null or no entry matches,
     * and the caller turns that null into -1.
     */
    private fun getClientPing(): Int? {
        val client = class_310.method_1551()
        val networkHandler = client.method_1562() ?: return null
        val playerList = networkHandler.method_2880() ?: return null

        return playerList.firstOrNull { it.method_2966() == client.field_1724?.method_7334() }?.method_2959()
    }

    /**
     * Each coordinate is truncated toward zero by toInt, so -3.7 becomes -3. FIRST gives "12 64
     * -3", SECOND gives "12, 64, -3", THIRD drops y as "12 -3", and unknown modes fall back to the
     * FIRST form. With no player the result is "0 0 0".
     */
    private fun getCoords(): String {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return "0 0 0"

        val x = player.method_23317().toInt()
        val y = player.method_23318().toInt()
        val z = player.method_23321().toInt()

        val mode = ConfigManager.config.coords.mode

        return if (mode == CoordsModes.FIRST.code) "$x $y $z"
        else if (mode == CoordsModes.SECOND.code) "$x, $y, $z"
        else if (mode == CoordsModes.THIRD.code) "$x $z"
        else "$x $y $z"
    }

    /**
     * Integer division rounds the megabyte values down: with 512 MiB total and 200 MiB free, used
     * is 312. renderWidgets indexes this list in the order used, max, free, and it fills $total$
     * from max rather than from the current heap size.
     */
    private fun getMemory(): List<Long> {
        val runtime = Runtime.getRuntime()
        val maxMemory = runtime.maxMemory()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()

        val usedMemory = totalMemory - freeMemory
        val usedMemoryMB = usedMemory / 1024 / 1024
        val maxMemoryMB = maxMemory / 1024 / 1024
        val freeMemoryMB = freeMemory / 1024 / 1024

        return listOf(usedMemoryMB, maxMemoryMB, freeMemoryMB)
    }

    /**
     * Creates an oshi SystemInfo and returns the trimmed processor name with its logical core
     * count. It is called only through the cpuInfo lazy delegate.
     */
    private fun getCpu(): Pair<String, Int> {
        val systemInfo = SystemInfo()
        val processor = systemInfo.hardware.processor
        val coreCount = processor.logicalProcessorCount
        val cpuName = processor.processorIdentifier.name.trim()

        return Pair(cpuName, coreCount)
    }

    /**
     * Returns "Unknown" when the GL call returns null.
     */
    private fun getGpu(): String {
        return GL11.glGetString(GL11.GL_RENDERER)?.trim() ?: "Unknown"
    }

    private fun registerHudRenderer() {
        // tickCounter is ignored, because updateDynamicData does all timing with wall-clock
        // milliseconds.
        HudRenderCallback.EVENT.register { ctx, tickCounter -> renderWidgets(ctx) }
    }

    /**
     * Two throttles share one clock reading. The time check runs first and on its own, so the
     * clock keeps updating every 100 ms even on frames that stop at the one-second gate below. A
     * disabled widget keeps its old cached value.
     */
    private fun updateDynamicData() {
        val currentTime = System.currentTimeMillis()

        // showSeconds is read at each refresh, so toggling it takes effect within one clock
        // interval.
        if (ConfigManager.config.time.enabled && currentTime - lastTimeUpdate >= TIME_UPDATE_INTERVAL_MS) {
            val time = LocalTime.now()
            cachedTime = time.format(
                if (ConfigManager.config.time.showSeconds) timeFormatterWithSeconds
                else timeFormatterWithoutSeconds
            )
            lastTimeUpdate = currentTime
        }

        // Everything below runs at most once per UPDATE_INTERVAL_MS. lastUpdateTime is set only
        // after all of these refreshes are done.
        if (currentTime - lastUpdateTime < UPDATE_INTERVAL_MS) return

        if (ConfigManager.config.date.enabled) {
            val date = LocalDate.now()
            val formatter = dateFormatters[ConfigManager.config.date.mode]
                ?: dateFormatters[DateModes.FIRST.code]!!
            cachedDate = date.format(formatter)
        }

        if (ConfigManager.config.memory.enabled) {
            cachedMemory = getMemory()
        }

        // Ping refreshes only when method_1542 returns false, the same guard the ping widget uses
        // in renderWidgets. Otherwise cachedPing keeps its last value.
        if (ConfigManager.config.ping.enabled &&
            !class_310.method_1551().method_1542()
        ) {
            cachedPing = getClientPing() ?: -1
        }

        lastUpdateTime = currentTime
    }

    /**
     * Runs on every HUD render. The caches are refreshed before any template is filled, so the
     * templates use the values from this frame's refresh.
     */
    private fun renderWidgets(ctx: class_332) {
        if (!ConfigManager.config.enabled) return

        val client = class_310.method_1551()

        updateDynamicData()

        // This fallback is never displayed, because a disabled coords widget is filtered out
        // before drawing.
        val coords =
            if (ConfigManager.config.coords.enabled) getCoords() else "0 0 0"
        val fps = client.method_47599()
        // The destructuring reads cpuInfo on every frame, so the CPU query runs on the first
        // render even when the CPU widget is off.
        val (cpuName, cpuCores) = cpuInfo

        // FPS
        val fpsColor = if (ConfigManager.config.fps.enabled) {
            // 0 to 20 gets the low color, 21 to 59 the medium color, and anything else, such as 60
            // or more, the high color. The color code is prepended and §r appended, so formatting
            // resets after the number.
            when {
                fps in 0..20 -> ConfigManager.config.fps.lowFpsColor
                fps in 21..59 -> ConfigManager.config.fps.mediumFpsColor
                else -> ConfigManager.config.fps.highFpsColor
            }
        } else {
            ""
        }
        val formattedFps = "${fpsColor}${fps}§r"

        // PING
        val pingColor = if (
            ConfigManager.config.ping.enabled &&
            !client.method_1542()
        ) {
            // With no ping found, cachedPing is -1. That falls outside both ranges, so it shows as
            // "-1" in highPingColor.
            when {
                cachedPing in 0..50 -> ConfigManager.config.ping.lowPingColor
                cachedPing in 51..150 -> ConfigManager.config.ping.mediumPingColor
                else -> ConfigManager.config.ping.highPingColor
            }
        } else {
            ""
        }
        val formattedPing = "${pingColor}${cachedPing}§r"

        // WIDGETS
        val widgets = listOf(
            Widget(
                ConfigManager.config.fps.enabled,
                ConfigManager.config.fps.position,
                class_2561.method_43470(
                    ConfigManager.config.fps.text
                        .replace("\$fps\$", formattedFps)
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.ping.enabled &&
                        !client.method_1542(),
                ConfigManager.config.ping.position,
                class_2561.method_43470(
                    ConfigManager.config.ping.text
                        .replace("\$ping\$", formattedPing)
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.coords.enabled,
                ConfigManager.config.coords.position,
                class_2561.method_43470(
                    ConfigManager.config.coords.text
                        .replace("\$coords\$", coords)
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.time.enabled,
                ConfigManager.config.time.position,
                class_2561.method_43470(
                    ConfigManager.config.time.text
                        .replace("\$time\$", cachedTime)
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.date.enabled,
                ConfigManager.config.date.position,
                class_2561.method_43470(
                    ConfigManager.config.date.text
                        .replace("\$date\$", cachedDate)
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.memory.enabled,
                ConfigManager.config.memory.position,
                class_2561.method_43470(
                    ConfigManager.config.memory.text
                        .replace("\$used\$", "${cachedMemory[0]}")
                        .replace("\$total\$", "${cachedMemory[1]}")
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.cpu.enabled,
                ConfigManager.config.cpu.position,
                class_2561.method_43470(
                    ConfigManager.config.cpu.text
                        .replace("\$cpu\$", "${cpuCores}x $cpuName")
                        .replace("&", "§")
                )
            ),
            Widget(
                ConfigManager.config.gpu.enabled,
                ConfigManager.config.gpu.position,
                class_2561.method_43470(
                    ConfigManager.config.gpu.text
                        .replace("\$gpu\$", gpuInfo)
                        .replace("&", "§")
                )
            )
        )

        // The list order fixes the stacking order. groupBy keeps the first-seen key order and the
        // original order within each group, so widgets in one corner stack as fps, ping, coords,
        // time, date, memory, cpu, gpu. Placeholders are replaced before & becomes §, so an &
        // inside a substituted value, such as the CPU name, is converted too.
        val groupedWidgets = widgets
            .filter { it.enabled }
            .groupBy { it.position }

        val padding = 4
        val margin = 10
        // The gap between stacked widgets comes from the config's pixels value. Padding is the
        // space around text inside the background box, and margin is the distance from the screen
        // edges.
        val blockSpacing = ConfigManager.config.pixels
        val backgroundColor = 0x60000000

        // A position code that matches none of the four cases is not drawn.
        groupedWidgets.forEach { (position, widgetList) ->
            when (position) {
                Positions.TOP_LEFT.code -> renderTopLeft(
                    ctx, widgetList, padding, margin, blockSpacing, backgroundColor
                )
                Positions.TOP_RIGHT.code -> renderTopRight(
                    ctx, widgetList, padding, margin, blockSpacing, backgroundColor
                )
                Positions.BOTTOM_LEFT.code -> renderBottomLeft(
                    ctx, widgetList, padding, margin, blockSpacing, backgroundColor
                )
                Positions.BOTTOM_RIGHT.code -> renderBottomRight(
                    ctx, widgetList, padding, margin, blockSpacing, backgroundColor
                )
            }
        }
    }

    /**
     * Holds one filled-in widget. position is compared with the Positions codes when the widgets
     * are grouped and dispatched.
     */
    private data class Widget(
        val enabled: Boolean,
        val position: String,
        val text: class_2561
    )

    /**
     * Stacks widgets downward from (margin, margin). Each widget advances yOffset by textHeight +
     * blockSpacing, plus 2 * padding when backgrounds are on, so boxes do not overlap: with height
     * 9, spacing 2 and padding 4, the step is 19.
     */
    private fun renderTopLeft(
        ctx: class_332,
        widgets: List<Widget>,
        padding: Int,
        margin: Int,
        blockSpacing: Int,
        backgroundColor: Int
    ) {
        val textRenderer = class_310.method_1551().field_1772
        var yOffset = margin

        widgets.forEach { widget ->
            val textWidth = textRenderer.method_27525(widget.text)
            val textHeight = textRenderer.field_2000
            val textX = margin
            val textY = yOffset

            // The box reaches padding pixels beyond the text on every side, so with a margin of 10
            // it starts at 6.
            if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                ctx.method_25294(
                    textX - padding,
                    backgroundTop,
                    textX + textWidth + padding,
                    backgroundBottom,
                    backgroundColor
                )
            }

            // This simplifies to textY: (textY - p) + (h + 2p - h) / 2 = textY. For example, textY
            // 10, padding 4 and height 9 give 6 + (23 - 6 - 9) / 2 = 10.
            val finalY = if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                backgroundTop + (backgroundBottom - backgroundTop - textHeight) / 2
            } else {
                textY
            }

            ctx.method_51439(textRenderer, widget.text, textX, finalY, 0xFFFFFF, false)
            yOffset = textY + textHeight + blockSpacing + (if (ConfigManager.config.background) 2 * padding else 0)
        }
    }

    /**
     * Stacks like renderTopLeft, but each line is right-aligned by its own width, so textX differs
     * per widget and every box ends padding pixels past screenWidth - margin.
     */
    private fun renderTopRight(
        ctx: class_332,
        widgets: List<Widget>,
        padding: Int,
        margin: Int,
        blockSpacing: Int,
        backgroundColor: Int
    ) {
        val client = class_310.method_1551()
        val textRenderer = client.field_1772
        val screenWidth = client.method_22683().method_4486()
        var yOffset = margin

        widgets.forEach { widget ->
            val textWidth = textRenderer.method_27525(widget.text)
            val textHeight = textRenderer.field_2000
            val textX = screenWidth - textWidth - margin
            val textY = yOffset

            if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                ctx.method_25294(
                    textX - padding,
                    backgroundTop,
                    textX + textWidth + padding,
                    backgroundBottom,
                    backgroundColor
                )
            }

            val finalY = if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                backgroundTop + (backgroundBottom - backgroundTop - textHeight) / 2
            } else {
                textY
            }

            ctx.method_51439(textRenderer, widget.text, textX, finalY, 0xFFFFFF, false)
            yOffset = textY + textHeight + blockSpacing + (if (ConfigManager.config.background) 2 * padding else 0)
        }
    }

    /**
     * Measures the whole stack first so that it ends margin pixels above the bottom edge. Each
     * widget adds its step and the last spacing is removed: three widgets at step 19 with spacing
     * 2 total 55, so on a screen 240 high yOffset starts at 240 - 55 - 10 = 175.
     */
    private fun renderBottomLeft(
        ctx: class_332,
        widgets: List<Widget>,
        padding: Int,
        margin: Int,
        blockSpacing: Int,
        backgroundColor: Int
    ) {
        val client = class_310.method_1551()
        val textRenderer = client.field_1772
        val screenHeight = client.method_22683().method_4502()
        var totalHeight = 0

        widgets.forEach { widget ->
            val textHeight = textRenderer.field_2000
            totalHeight += textHeight + blockSpacing + (if (ConfigManager.config.background) 2 * padding else 0)
        }

        totalHeight -= blockSpacing
        var yOffset = screenHeight - totalHeight - margin

        widgets.forEach { widget ->
            val textWidth = textRenderer.method_27525(widget.text)
            val textHeight = textRenderer.field_2000
            val textX = margin
            val textY = yOffset

            if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                ctx.method_25294(
                    textX - padding,
                    backgroundTop,
                    textX + textWidth + padding,
                    backgroundBottom,
                    backgroundColor
                )
            }

            val finalY = if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                backgroundTop + (backgroundBottom - backgroundTop - textHeight) / 2
            } else {
                textY
            }

            ctx.method_51439(textRenderer, widget.text, textX, finalY, 0xFFFFFF, false)
            // Advances by the same step summed in the first loop, so the stack spans exactly the
            // precomputed totalHeight.
            yOffset += textHeight + blockSpacing + (if (ConfigManager.config.background) 2 * padding else 0)
        }
    }

    /**
     * Combines the bottom-up height measurement of renderBottomLeft with the per-line right
     * alignment of renderTopRight.
     */
    private fun renderBottomRight(
        ctx: class_332,
        widgets: List<Widget>,
        padding: Int,
        margin: Int,
        blockSpacing: Int,
        backgroundColor: Int
    ) {
        val client = class_310.method_1551()
        val textRenderer = client.field_1772
        val screenWidth = client.method_22683().method_4486()
        val screenHeight = client.method_22683().method_4502()
        var totalHeight = 0

        widgets.forEach { widget ->
            val textHeight = textRenderer.field_2000
            totalHeight += textHeight + blockSpacing + (if (ConfigManager.config.background) 2 * padding else 0)
        }

        totalHeight -= blockSpacing

        var yOffset = screenHeight - totalHeight - margin

        widgets.forEach { widget ->
            val textWidth = textRenderer.method_27525(widget.text)
            val textHeight = textRenderer.field_2000
            val textX = screenWidth - textWidth - margin
            val textY = yOffset

            if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                ctx.method_25294(
                    textX - padding,
                    backgroundTop,
                    textX + textWidth + padding,
                    backgroundBottom,
                    backgroundColor
                )
            }

            val finalY = if (ConfigManager.config.background) {
                val backgroundTop = textY - padding
                val backgroundBottom = textY + textHeight + padding
                backgroundTop + (backgroundBottom - backgroundTop - textHeight) / 2
            } else {
                textY
            }

            ctx.method_51439(textRenderer, widget.text, textX, finalY, 0xFFFFFF, false)
            yOffset += textHeight + blockSpacing + (if (ConfigManager.config.background) 2 * padding else 0)
        }
    }
}
