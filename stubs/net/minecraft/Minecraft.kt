// Stand-ins for the Minecraft classes the mod uses, under their intermediary names, holding the plain state
// a host sets. Minecraft is not rebuilt: DrawContext keeps what it is asked to draw, and Window only makes an
// OpenGL context current so that the mod's GL calls answer. A String stands for a player's GameProfile.
package net.minecraft

import org.lwjgl.glfw.GLFW
import org.lwjgl.opengl.GL

/** Text: a literal string, or a translation key shown as the value the host loaded for it, else as the key. */
class class_2561 private constructor(private val translatable: Boolean, private val text: String) {
    val string: String get() = if (translatable) translations[text] ?: text else text

    companion object {
        /** The language: what the host loaded from the mods' assets/<modid>/lang/en_us.json. */
        val translations = mutableMapOf<String, String>()

        @JvmStatic fun method_43471(key: String) = class_2561(true, key)
        @JvmStatic fun method_43470(string: String) = class_2561(false, string)
    }
}

/** MinecraftClient; its window, and with it the OpenGL context, is made with it. */
class class_310 private constructor() {
    @JvmField val field_1772 = class_327()
    @JvmField var field_1724: class_746? = null
    var networkHandler: class_634? = null
    var singleplayer = false
    var fps = 0
    val window = class_1041()

    fun method_1562() = networkHandler
    fun method_1542() = singleplayer
    fun method_47599() = fps
    fun method_22683() = window

    companion object {
        private val instance by lazy { class_310() }
        @JvmStatic fun method_1551() = instance
    }
}

/** Window: its scaled size; it makes an OpenGL context current on the creating thread (hidden GLFW window). */
class class_1041 {
    var scaledWidth = 854
    var scaledHeight = 480

    init {
        check(GLFW.glfwInit()) { "GLFW found no display: run under xvfb-run -a" }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE)
        GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(scaledWidth, scaledHeight, "Minecraft", 0L, 0L))
        GL.createCapabilities()
    }

    fun method_4486() = scaledWidth
    fun method_4502() = scaledHeight
}

/** TextRenderer: each visible character 6 pixels wide; a § and the character after it take none. */
class class_327 {
    @JvmField val field_2000 = 9

    fun method_27525(text: class_2561) = text.string.replace(Regex("§."), "").length * 6
}

/** DrawContext: keeps each fill and text it is given, in order. */
class class_332 {
    data class Fill(val x1: Int, val y1: Int, val x2: Int, val y2: Int, val color: Int) {
        override fun toString() = "fill (%d, %d)-(%d, %d) #%08X".format(x1, y1, x2, y2, color)
    }

    data class Text(val x: Int, val y: Int, val color: Int, val text: String) {
        override fun toString() = "text (%d, %d) #%06X %s".format(x, y, color, text)
    }

    val drawn = mutableListOf<Any>()

    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        drawn += Fill(x1, y1, x2, y2, color)
    }

    fun method_51439(textRenderer: class_327, text: class_2561, x: Int, y: Int, color: Int, shadow: Boolean) {
        drawn += Text(x, y, color, text.string)
    }
}

/** Screen. */
open class class_437

/** ClientPlayerEntity: its position and profile. */
class class_746(val profile: String, var x: Double, var y: Double, var z: Double) {
    fun method_23317() = x
    fun method_23318() = y
    fun method_23321() = z
    fun method_7334() = profile
}

/** ClientPlayNetworkHandler: the connection's player list. */
class class_634(val playerList: MutableList<class_640> = mutableListOf()) {
    fun method_2880(): Collection<class_640> = playerList
}

/** PlayerListEntry: a profile and its latency in ms. */
class class_640(val profile: String, var latency: Int) {
    fun method_2966() = profile
    fun method_2959() = latency
}

/** RenderTickCounter (unused by the mod). */
class class_9779
