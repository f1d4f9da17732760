/*
 * Gives Mod Menu a factory that builds this mod's config screen, loaded only on the client.
 */
package net.obrora

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ModMenuIntegration : ModMenuApi {
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> {
        // Mod Menu's parent screen, possibly null, passes straight to ConfigScreen.create.
        return ConfigScreenFactory { parent: class_437? ->
            ConfigScreen.create(
                parent
            )
        }
    }
}
