/*
 * Three client-only modes, each paired with a lowercase string code.
 */
package net.obrora

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class CoordsModes(val code: String) {
    FIRST("first"),
    SECOND("second"),
    THIRD("third")
}
