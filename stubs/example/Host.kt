// The example host: plays Fabric Loader, Minecraft and ModMenu around the mod so that it can be started and
// tried here. Run it in a game folder: the mod keeps its settings in config/ below it. The README names its
// arguments: window=WxH pos=X,Y,Z fps=N ping=MS (connected with that latency; without it, singleplayer),
// and "Category/Entry=value" edits, made on the settings screen and saved ("settings" only prints the screen).
package example

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.terraformersmc.modmenu.api.ModMenuApi
import me.shedaniel.clothconfig2.api.ClothConfigScreen
import me.shedaniel.clothconfig2.api.ConfigEntry
import me.shedaniel.clothconfig2.api.FieldEntry
import me.shedaniel.clothconfig2.api.SubCategoryEntry
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_634
import net.minecraft.class_640
import net.minecraft.class_746
import net.minecraft.class_9779

object Host {
    /** As Fabric Loader: the mod's fabric.mod.json, found on the classpath. */
    private val mod: JsonObject by lazy { JsonParser.parseReader(resource("fabric.mod.json")).asJsonObject }

    /** As Minecraft: the window, the player at its position, the FPS, and a connection (ping) or singleplayer. */
    fun play(width: Int, height: Int, x: Double, y: Double, z: Double, fps: Int, ping: Int?) {
        val client = class_310.method_1551()
        client.window.scaledWidth = width
        client.window.scaledHeight = height
        client.field_1724 = class_746("Player", x, y, z)
        client.fps = fps
        client.singleplayer = ping == null
        client.networkHandler = class_634(mutableListOf(class_640("Player", ping ?: 0)))
    }

    /** As Fabric Loader: loads the mod's language, then runs its main and client entrypoints. */
    fun start() {
        val lang = JsonParser.parseReader(resource("assets/${mod["id"].asString}/lang/en_us.json")).asJsonObject
        lang.entrySet().forEach { (key, value) -> class_2561.translations[key] = value.asString }
        entrypoints("main").forEach { (it as ModInitializer).onInitialize() }
        entrypoints("client").forEach { (it as ClientModInitializer).onInitializeClient() }
    }

    /** An object's INSTANCE for the kotlin adapter, else a new instance of the class. */
    private fun entrypoints(name: String) = mod.getAsJsonObject("entrypoints").getAsJsonArray(name).map { entry ->
        val kotlin = entry.isJsonObject && entry.asJsonObject["adapter"]?.asString == "kotlin"
        val type = Class.forName(if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString)
        if (kotlin) type.getField("INSTANCE").get(null) else type.getDeclaredConstructor().newInstance()
    }

    /** As Minecraft: one HUD frame, and what reached the DrawContext. */
    fun frame() = class_332().also { HudRenderCallback.EVENT.invoker().onHudRender(it, class_9779()) }

    /** As ModMenu: the mod's settings screen, made by its modmenu entrypoint's factory. */
    fun settings() = (entrypoints("modmenu").single() as ModMenuApi).getModConfigScreenFactory().create(null) as ClothConfigScreen

    /** A user's edit: the entry named by its category's and its own label takes the value. */
    fun edit(screen: ClothConfigScreen, category: String, label: String, value: String): FieldEntry<*> {
        val entries = screen.categories.single { it.label.string == category }.entries
        val field = entries.flatMap { if (it is SubCategoryEntry) it.entries else listOf(it) }
            .filterIsInstance<FieldEntry<*>>().single { it.label.string == label }
        return field.also { it.set(value) }
    }

    private fun resource(path: String) = javaClass.classLoader.getResourceAsStream(path)!!.reader()
}

private fun show(entry: ConfigEntry, indent: String) {
    if (entry is SubCategoryEntry) {
        println("$indent${entry.label.string}:")
        entry.entries.forEach { show(it, "$indent  ") }
    } else if (entry is FieldEntry<*>) {
        println("$indent${entry.label.string} = ${entry.valueName}" + if (entry.choices.isEmpty()) "" else entry.choices.joinToString(" | ", "  [", "]"))
        entry.tooltip?.let { println("$indent  (${it.string})") }
    }
}

fun main(args: Array<String>) {
    val (edits, options) = args.partition { '/' in it.substringBefore('=') }
    val option = options.associate { it.substringBefore('=') to it.substringAfter('=') }
    val (width, height) = (option["window"] ?: "854x480").split('x').map { it.toInt() }
    val (x, y, z) = (option["pos"] ?: "0,64,0").split(',').map { it.toDouble() }
    Host.play(width, height, x, y, z, option["fps"]?.toInt() ?: 60, option["ping"]?.toInt())
    Host.start()

    println("HUD frame, ${width}x$height:")
    Host.frame().drawn.forEach { println("  $it") }

    if ("settings" !in option && edits.isEmpty()) return
    val screen = Host.settings()
    screen.categories.forEach { category ->
        println("[${category.label.string}]")
        category.entries.forEach { show(it, "  ") }
    }
    edits.forEach { edit ->
        val (category, label) = edit.substringBefore('=').split('/', limit = 2)
        println("$category/$label = ${Host.edit(screen, category, label, edit.substringAfter('=')).valueName}")
    }
    if (edits.isNotEmpty()) {
        screen.save()
        println("Saved: the next start draws with it.")
    }
}
