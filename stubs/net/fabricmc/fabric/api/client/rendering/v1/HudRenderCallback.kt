// Stand-in for Fabric API's HudRenderCallback: Minecraft invokes EVENT once a frame while drawing the HUD.
package net.fabricmc.fabric.api.client.rendering.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_332
import net.minecraft.class_9779

fun interface HudRenderCallback {
    fun onHudRender(drawContext: class_332, tickCounter: class_9779)

    companion object {
        @JvmField
        val EVENT = Event<HudRenderCallback> { listeners ->
            HudRenderCallback { drawContext, tickCounter -> listeners.forEach { it.onHudRender(drawContext, tickCounter) } }
        }
    }
}
