/*
 * Common mod entry point; initialization only logs one greeting through the "widgets" logger.
 */
package net.obrora

import net.fabricmc.api.ModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Widgets: ModInitializer {
    private val logger: Logger = LoggerFactory.getLogger("widgets")

    override fun onInitialize() {
        logger.info("Hello Fabric world!")
    }
}
