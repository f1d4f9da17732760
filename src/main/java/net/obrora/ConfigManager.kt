/*
 * Keeps the client's widget settings in one mutable Config tree and persists it as pretty-printed
 * JSON. loadConfig replaces config with the parsed file, or with defaults when the JSON cannot be
 * parsed, and writes the in-memory config out when no file exists yet. saveConfig writes whatever
 * config holds at that moment, so callers change fields on config first and then save. The nested
 * per-widget classes store colors, positions and modes as string codes rather than enum values, so
 * the JSON holds plain strings.
 */
package net.obrora

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import java.io.File
import java.nio.file.Files

import kotlin.text.Charsets

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ConfigManager {
    /**
     * Every constructor parameter has a default, so Kotlin gives the class a no-argument
     * constructor; Gson uses it, which leaves fields absent from the JSON at their defaults.
     */
    @Environment(EnvType.CLIENT)
    data class Config(
        var enabled: Boolean = true,
        var pixels: Int = 5,
        var background: Boolean = true,

        var fps: FpsConfig = FpsConfig(),
        var ping: PingConfig = PingConfig(),
        var coords: CoordsConfig = CoordsConfig(),
        var time: TimeConfig = TimeConfig(),
        var date: DateConfig = DateConfig(),
        var memory: MemoryConfig = MemoryConfig(),
        var cpu: CpuConfig = CpuConfig(),
        var gpu: GpuConfig = GpuConfig(),
    )

    @Environment(EnvType.CLIENT)
    data class FpsConfig(
        var enabled: Boolean = true,

        var lowFpsColor: String = MinecraftColors.RED.code,
        var mediumFpsColor: String = MinecraftColors.YELLOW.code,
        var highFpsColor: String = MinecraftColors.GREEN.code,
        var text: String = "\$fps\$ &6FPS",
        var position: String = Positions.TOP_LEFT.code
    )

    @Environment(EnvType.CLIENT)
    data class PingConfig(
        var enabled: Boolean = true,

        var highPingColor: String = MinecraftColors.RED.code,
        var mediumPingColor: String = MinecraftColors.YELLOW.code,
        var lowPingColor: String = MinecraftColors.GREEN.code,
        var text: String = "&6Ping&7: \$ping\$ ms",
        var position: String = Positions.TOP_LEFT.code
    )

    @Environment(EnvType.CLIENT)
    data class CoordsConfig(
        var enabled: Boolean = true,

        var text: String = "&6Coords&7: &b\$coords\$",
        var position: String = Positions.TOP_LEFT.code,
        var mode: String = CoordsModes.FIRST.code
    )

    @Environment(EnvType.CLIENT)
    data class TimeConfig(
        var enabled: Boolean = true,

        var text: String = "&6Time&7: &b\$time\$",
        var position: String = Positions.TOP_LEFT.code,

        var showSeconds: Boolean = true
    )

    @Environment(EnvType.CLIENT)
    data class DateConfig(
        var enabled: Boolean = true,

        var text: String = "&6Date&7: &b\$date\$",
        var position: String = Positions.TOP_LEFT.code,
        var mode: String = DateModes.FIRST.code
    )

    @Environment(EnvType.CLIENT)
    data class MemoryConfig(
        var enabled: Boolean = true,

        var text: String = "&6Memory&7: &b\$used\$/\$total\$ MB",
        var position: String = Positions.TOP_LEFT.code
    )

    @Environment(EnvType.CLIENT)
    data class CpuConfig(
        var enabled: Boolean = true,

        var text: String = "&6CPU&7: &b\$cpu\$",
        var position: String = Positions.TOP_LEFT.code,
    )

    @Environment(EnvType.CLIENT)
    data class GpuConfig(
        var enabled: Boolean = true,

        var text: String = "&6GPU&7: &b\$gpu\$",
        var position: String = Positions.TOP_LEFT.code,
    )

    /**
     * loadConfig replaces this reference wholesale, so code that kept the earlier instance sees
     * stale values.
     */
    var config = Config()

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private val configFile = File("config/widgets_mod.json")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun loadConfig() {
        if (configFile.exists()) {
            config = try {
                // fromJson returns null for an empty file, which falls back to defaults here.
                gson.fromJson(String(Files.readAllBytes(configFile.toPath()), Charsets.UTF_8), Config::class.java) ?: Config()
            } catch (e: JsonParseException) {
                // Only parse errors are caught; I/O failures while reading propagate to the
                // caller.
                Config()
            }
        } else {
            // If nothing has been loaded yet, this writes the defaults, creating the file on first
            // run.
            saveConfig()
        }
    }

    fun saveConfig() {
        // Creates the config directory when missing; the boolean result is ignored.
        configFile.parentFile.mkdirs()
        // Overwrites any existing file; writeString encodes as UTF-8, matching how loadConfig
        // decodes.
        Files.writeString(configFile.toPath(), gson.toJson(config))
    }
}
