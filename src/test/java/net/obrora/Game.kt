package net.obrora

import example.Host
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import net.minecraft.class_332

/** The mod started once for all tests as the example host starts it (its HUD listener registers once), in a game
 *  folder with no config yet. WidgetsClient refreshes date, memory and ping each second and the time each 100 ms:
 *  a test that changes one of those waits that out before it draws. */
object Game {
    val log: String
    val firstConfig: String

    init {
        // Deleting the folder first makes start-up find no config, so firstConfig holds the
        // defaults the mod writes itself.
        File("config").deleteRecursively()
        val stderr = System.err
        val log = ByteArrayOutputStream()
        // Standard error is captured only around start-up, so log holds just those messages;
        // finally restores it even if start throws.
        System.setErr(PrintStream(log, true))
        try {
            play()
            Host.start()
        } finally {
            System.setErr(stderr)
        }
        this.log = log.toString()
        firstConfig = File("config/widgets_mod.json").readText()
    }

    fun play(ping: Int? = 42, fps: Int = 60) = Host.play(854, 480, 1.5, 64.0, -2.5, fps, ping)

    fun reset() {
        play()
        // A fresh Config replaces whatever the previous test edited, after play resets the host
        // state.
        ConfigManager.config = ConfigManager.Config()
    }

    fun texts(waitMs: Long = 0): List<class_332.Text> {
        Thread.sleep(waitMs)
        return Host.frame().drawn.filterIsInstance<class_332.Text>()
    }

    fun text(label: String, waitMs: Long = 0) = texts(waitMs).first { label in it.text }
}
