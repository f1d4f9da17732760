/*
 * Drives the mod end to end through the example host: start-up writes and reads the config file, a
 * HUD frame draws each enabled widget, and a settings-screen edit reaches both the file and the
 * next frame. Each test first restores the player, FPS and ping and puts a default Config in
 * memory, while the file keeps whatever the last test wrote.
 */
package net.obrora

import com.google.gson.Gson
import example.Host
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import me.shedaniel.clothconfig2.api.FieldEntry
import me.shedaniel.clothconfig2.api.SubCategoryEntry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.opengl.GL11
import oshi.SystemInfo

class JobsTest {
    /**
     * Parses the file anew, so assertions see what the screen's save wrote rather than the
     * in-memory config.
     */
    private fun saved() = Gson().fromJson(File("config/widgets_mod.json").readText(), ConfigManager.Config::class.java)

    @BeforeEach
    fun setUp() = Game.reset()

    @Test
    fun `start runs both entrypoints, writes the defaults, and reads a config keeping defaults for missing fields, all of them for an empty or malformed one`() {
        // Game captured standard error only while the host started the mod, once for all tests.
        assertTrue("Hello Fabric world!" in Game.log, Game.log)
        // Game deleted the config folder before start, so this first file must hold exactly the
        // defaults.
        assertEquals(ConfigManager.Config(), Gson().fromJson(Game.firstConfig, ConfigManager.Config::class.java))

        File("config/widgets_mod.json").writeText("""{"pixels": 9, "fps": {"position": "bottom_right"}}""")
        ConfigManager.loadConfig()
        // Only the given fields change; the other FpsConfig fields and every other setting keep
        // their defaults.
        assertEquals(ConfigManager.Config(pixels = 9, fps = ConfigManager.FpsConfig(position = "bottom_right")), ConfigManager.config)
        // An empty file and truncated JSON both fall back to a whole default Config.
        listOf("", "{\"pixels\": 9,").forEach {
            File("config/widgets_mod.json").writeText(it)
            ConfigManager.loadConfig()
            assertEquals(ConfigManager.Config(), ConfigManager.config)
        }
    }

    @Test
    fun `a frame draws every enabled widget with its live value, ping only when connected`() {
        val cpu = SystemInfo().hardware.processor
        // Patterns in draw order, as zipped below; the position 1.5, 64.0, -2.5 shows as 1 64 -2,
        // so -2.5 is cut toward zero, not floored.
        val live = listOf(
            "§a60§r §6FPS", "§6Ping§7: §a42§r ms", "§6Coords§7: §b1 64 -2", "§6Time§7: §b\\d\\d:\\d\\d:\\d\\d",
            "§6Date§7: §b" + Regex.escape(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))),
            "§6Memory§7: §b\\d+/${Runtime.getRuntime().maxMemory() / 1024 / 1024} MB",
            "§6CPU§7: §b" + Regex.escape("${cpu.logicalProcessorCount}x ${cpu.processorIdentifier.name.trim()}"),
            "§6GPU§7: §b" + Regex.escape(GL11.glGetString(GL11.GL_RENDERER)!!.trim())
        )
        // Waits out the one-second refresh of date, memory and ping.
        val texts = Game.texts(1000).map { it.text }
        // Exactly eight texts: nothing else is drawn.
        assertEquals(live.size, texts.size, texts.toString())
        texts.zip(live).forEach { (text, pattern) -> assertTrue(text.matches(Regex(pattern)), text) }

        // No ping makes the host singleplayer; the Ping line goes at once, with no wait.
        Game.play(ping = null)
        assertTrue(Game.texts().none { "Ping" in it.text })
    }

    @Test
    fun `the settings screen shows no raw key, and a saved edit is written and drawn`() {
        val screen = Host.settings()
        // Keeps each subcategory entry along with its children, so its own label is checked too.
        val entries = screen.categories.flatMap { it.entries }.flatMap { if (it is SubCategoryEntry) it.entries + it else listOf(it) }
        val fields = entries.filterIsInstance<FieldEntry<*>>()
        val shown = screen.categories.map { it.label.string } + entries.map { it.label.string } +
            fields.mapNotNull { it.tooltip?.string } + fields.flatMap { it.choices }
        assertEquals(9, screen.categories.size)
        // A label with no loaded translation shows as its raw key, so this catches missing
        // language entries.
        shown.forEach { assertFalse(it.startsWith("mod.widgets."), it) }

        // Edits go by shown names: "Top right" is saved as top_right, "Aqua" as §b.
        Host.edit(screen, "FPS", "Position", "Top right")
        Host.edit(screen, "FPS", "High FPS (60+)", "Aqua")
        Host.edit(screen, "Ping", "Enabled", "false")
        // Save hands every value to its consumer, then runs the saving runnable; both the file and
        // the next frame must show the edits.
        screen.save()
        assertEquals(ConfigManager.FpsConfig(highFpsColor = "§b", position = "top_right"), saved().fps)
        assertFalse(saved().ping.enabled)
        val fps = Game.text("FPS")
        assertEquals("§b60§r §6FPS", fps.text)
        // Right-aligned: "60 FPS" is 6 visible characters, 36 pixels, ending 10 from the 854-wide
        // edge.
        assertEquals(854 - 10 - 36, fps.x)
        // Ping switched off stays hidden although the host is still connected with 42 ms.
        assertTrue(Game.texts().none { "Ping" in it.text })
    }
}
