/*
 * Checks each widget's rules one at a time: a test changes the live config or the host's player,
 * FPS or connection, then draws a frame and reads the texts or fills that reached the DrawContext.
 * Game.reset before each test restores the player at 1.5, 64, -2.5, 60 FPS and a 42 ms ping, and
 * installs a default Config.
 */
package net.obrora

import example.Host
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_634
import net.minecraft.class_640
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class RulesTest {
    /**
     * A getter, so each read reaches the Config that reset installed; a stored value would be
     * taken before setUp runs and keep the previous test's object.
     */
    private val config get() = ConfigManager.config

    @BeforeEach
    fun setUp() = Game.reset()

    @Test
    fun `fps colour bands`() {
        // Band edges: up to 20 red, 21 to 59 yellow, 60 and up green.
        for ((fps, colour) in listOf(20 to "§c", 21 to "§e", 59 to "§e", 60 to "§a")) {
            Game.play(fps = fps)
            // FPS is read each frame, so no wait is needed.
            assertEquals("$colour$fps§r §6FPS", Game.text("FPS").text)
        }
    }

    @Test
    fun `ping colour bands, and -1 with no own entry in the player list`() {
        // Up to 50 green, 51 to 150 yellow, 151 and up red.
        for ((ping, colour) in listOf(50 to "§a", 51 to "§e", 150 to "§e", 151 to "§c")) {
            Game.play(ping = ping)
            // Ping refreshes once a second, hence the wait.
            assertEquals("§6Ping§7: $colour$ping§r ms", Game.text("Ping", 1000).text)
        }
        // The list no longer holds the own profile "Player", so the ping falls back to -1.
        class_310.method_1551().networkHandler = class_634(mutableListOf(class_640("Someone else", 5)))
        // -1 is shown red though it lies below 50, so the missing-entry case has its own colour.
        assertEquals("§6Ping§7: §c-1§r ms", Game.text("Ping", 1000).text)
    }

    @Test
    fun `coordinate modes, an unknown one as the first`() {
        // first is space-separated, second comma-separated, third x and z only; an unknown mode
        // falls back to first.
        for ((mode, coords) in listOf("first" to "1 64 -2", "second" to "1, 64, -2", "third" to "1 -2", "other" to "1 64 -2")) {
            config.coords.mode = mode
            assertEquals("§6Coords§7: §b$coords", Game.text("Coords").text)
        }
    }

    @Test
    fun `date modes, an unknown one as the first`() {
        for ((mode, pattern) in listOf("first" to "dd.MM.yyyy", "second" to "MM.dd.yyyy", "third" to "yyyy.MM.dd", "other" to "dd.MM.yyyy")) {
            config.date.mode = mode
            // The date refreshes each second, so each mode is waited out before drawing.
            assertEquals("§6Date§7: §b" + LocalDate.now().format(DateTimeFormatter.ofPattern(pattern)), Game.text("Date", 1000).text)
        }
    }

    @Test
    fun `time with and without seconds`() {
        // Time refreshes every 100 ms; the wait lets the seconds switch take effect.
        assertTrue(Game.text("Time", 100).text.matches(Regex("§6Time§7: §b\\d\\d:\\d\\d:\\d\\d")))
        config.time.showSeconds = false
        assertTrue(Game.text("Time", 100).text.matches(Regex("§6Time§7: §b\\d\\d:\\d\\d")))
    }

    @Test
    fun `corners, the right side ends margin from the edge, the bottom stacks up from the bottom`() {
        config.ping.position = Positions.TOP_RIGHT.code
        config.coords.position = Positions.BOTTOM_LEFT.code
        config.date.position = Positions.BOTTOM_LEFT.code
        config.time.position = Positions.BOTTOM_RIGHT.code
        config.memory.enabled = false
        config.cpu.enabled = false
        config.gpu.enabled = false
        val texts = Game.texts()
        // at gives a text's drawn position; rightEnd adds its width from the stub renderer, 6
        // pixels per visible character.
        fun at(label: String) = texts.first { label in it.text }.let { it.x to it.y }
        fun rightEnd(label: String) = texts.first { label in it.text }.let { it.x + class_310.method_1551().field_1772.method_27525(class_2561.method_43470(it.text)) to it.y }
        // FPS keeps its default top-left place; the bottom-left column stacks upward, so Date,
        // drawn after Coords, sits lowest at 453 and Coords one 22-pixel step above at 431.
        assertEquals(listOf(10 to 10, 10 to 431, 10 to 453), listOf(at("FPS"), at("Coords"), at("Date")))
        // Both right-hand widgets end at 844, which is 854 minus the 10-pixel margin, at the top
        // and at the bottom.
        assertEquals(listOf(844 to 10, 844 to 453), listOf(rightEnd("Ping"), rightEnd("Time")))
    }

    @Test
    fun `background padding, background off, and pixels between the widgets`() {
        val drawn = Host.frame().drawn
        // The FPS text at (10, 10) is 36 pixels wide ("60 FPS", 6 × 6) and 9 high, padded 4 on
        // each side: 6 to 50 by 6 to 23, in colour 0x60000000.
        assertEquals(class_332.Fill(6, 6, 50, 23, 0x60000000), drawn[0])
        // With the background on, the step between widgets is 22 pixels.
        assertEquals(listOf(10, 32), drawn.filterIsInstance<class_332.Text>().take(2).map { it.y })

        config.background = false
        config.pixels = 3
        val plain = Host.frame().drawn
        assertTrue(plain.none { it is class_332.Fill })
        // Without a background the step is the 9-pixel line plus the 3 pixels set: 10 to 22.
        assertEquals(listOf(10, 22), plain.filterIsInstance<class_332.Text>().take(2).map { it.y })
    }

    @Test
    fun `a widget switched off is dropped, the global switch off draws nothing`() {
        config.fps.enabled = false
        // Eight texts by default while connected with a ping; FPS off leaves seven.
        assertEquals(7, Game.texts().size)
        assertTrue(Game.texts().none { "FPS" in it.text })
        config.enabled = false
        // The global switch draws nothing at all, not even a background fill.
        assertTrue(Host.frame().drawn.isEmpty())
    }
}
