/*
 * Builds a settings screen with the Cloth Config library, reading every initial value from the
 * shared ConfigManager.config object and writing edits back into it. Each section (general, FPS,
 * ping, coordinates, time, date, memory, CPU and GPU) becomes one category of entries. Stored
 * codes are mapped to enum constants through their code field so they can be shown as selectors,
 * and are mapped back to codes on save. When the user saves, each entry's save consumer writes its
 * value into ConfigManager.config, and then the saving runnable calls ConfigManager.saveConfig.
 * Every call to create builds a new screen.
 */
package net.obrora

import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * Keeps no state of its own, and the Environment annotation marks it for the client side only.
 */
@Environment(EnvType.CLIENT)
object ConfigScreen {

	/**
	 * Returns the screen from builder.build(), with parent set as the screen to return to; parent
	 * may be null. Initial values are read from ConfigManager.config during this call, so that
	 * config should already be loaded. Later changes to it made elsewhere are not reflected in a
	 * screen that is already open.
	 */
	fun create(parent: class_437?): class_437 {
		println("Config screen title: ${class_2561.method_43471("mod.widgets.config.title").string}")
		// Cloth Config runs each entry's save consumer before this runnable, so saveConfig sees
		// the updated config object. Without the runnable, edits would reach only the in-memory
		// config.
		val builder = ConfigBuilder.create()
			.setParentScreen(parent)
			.setTitle(class_2561.method_43471("mod.widgets.config.title"))
			.setSavingRunnable { ConfigManager.saveConfig() }

		// The same entry builder is reused for every entry in every category below.
		val entryBuilder = ConfigEntryBuilder.create()
		val general = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.general"))

		// The toggle starts from the current stored value. setDefaultValue(true) only sets what
		// the reset control restores, and the stored value is unchanged until the user saves.
		general.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.enabled"), ConfigManager.config.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { enabled -> ConfigManager.config.enabled = enabled }
				.build()
		)

		// The slider runs from 0 to 15 inclusive with default 5, so any value saved from here lies
		// in that range.
		general.addEntry(
			entryBuilder.startIntSlider(class_2561.method_43471("mod.widgets.config.pixels"), ConfigManager.config.pixels, 0, 15)
				.setDefaultValue(5)
				.setSaveConsumer { pixels -> ConfigManager.config.pixels = pixels }
				.build()
		)

		// Like every save consumer here, this one writes one field of ConfigManager.config and
		// touches nothing else.
		general.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.background"), ConfigManager.config.background)
				.setDefaultValue(true)
				.setSaveConsumer { background -> ConfigManager.config.background = background }
				.build()
		)

		// ===== FPS =====

		val fps = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.fps"))

		// The per-widget toggles write into the nested fps object, separately from the global
		// enabled flag above.
		fps.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.fps.enabled"), ConfigManager.config.fps.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.fps.enabled = it }
				.build()
		)

		// The backslashes stop Kotlin from reading $fps as a string template, so the default holds
		// the literal text $fps$ &6FPS. The builder is finished on the next line with its tooltip
		// and save consumer.
		val fpsTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.fps.text"), ConfigManager.config.fps.text).setDefaultValue("\$fps\$ &6FPS")
		fps.addEntry(fpsTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.fps.text.tooltip")).setSaveConsumer { ConfigManager.config.fps.text = it }.build())

		// Looks up the Positions constant whose code equals the stored value. If none matches,
		// TOP_LEFT is shown instead, and saving then writes TOP_LEFT.code in place of the
		// unmatched value.
		val fpsPosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.fps.position } ?: Positions.TOP_LEFT
		// The name provider receives the constant as a plain Enum, hence the cast. Labels are
		// built from the code, so a constant with code c gets the key mod.widgets.position.c.
		fps.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.fps.position"), Positions::class.java, fpsPosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}") }
				.setSaveConsumer { ConfigManager.config.fps.position = it.code }
				.build()
		)

		// Groups the three colour selectors into one collapsible sub-category. It becomes a single
		// entry of the FPS category only when it is built further down.
		val fpsColors = entryBuilder.startSubCategory(class_2561.method_43471("mod.widgets.config.fps.colors"))
		// Uses the same code lookup as the position, with RED as the fallback for the low-FPS
		// colour.
		val fpsLowColor = MinecraftColors.entries.firstOrNull { it.code == ConfigManager.config.fps.lowFpsColor } ?: MinecraftColors.RED
		// Unlike positions, colour labels use the constant's name in lower case, so RED gets the
		// key mod.widgets.color.red. The value saved is still the constant's code.
		fpsColors.add(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.fps.low_fps_color"), MinecraftColors::class.java, fpsLowColor)
				.setDefaultValue(MinecraftColors.RED)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.color.${(it as MinecraftColors).name.lowercase()}") }
				.setSaveConsumer { ConfigManager.config.fps.lowFpsColor = it.code }
				.build()
		)
		// Medium FPS falls back to YELLOW, and high FPS below falls back to GREEN.
		val fpsMediumColor = MinecraftColors.entries.firstOrNull { it.code == ConfigManager.config.fps.mediumFpsColor } ?: MinecraftColors.YELLOW
		fpsColors.add(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.fps.medium_fps_color"), MinecraftColors::class.java, fpsMediumColor)
				.setDefaultValue(MinecraftColors.YELLOW)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.color.${(it as MinecraftColors).name.lowercase()}") }
				.setSaveConsumer { ConfigManager.config.fps.mediumFpsColor = it.code }
				.build()
		)
		val fpsHighColor = MinecraftColors.entries.firstOrNull { it.code == ConfigManager.config.fps.highFpsColor } ?: MinecraftColors.GREEN
		fpsColors.add(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.fps.high_fps_color"), MinecraftColors::class.java, fpsHighColor)
				.setDefaultValue(MinecraftColors.GREEN)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.color.${(it as MinecraftColors).name.lowercase()}")  }
				.setSaveConsumer { ConfigManager.config.fps.highFpsColor = it.code }
				.build()
		)
		// The group is built only after all three selectors are added, so it contains all of them.
		fps.addEntry(fpsColors.build())

		// ===== Ping =====

		val ping = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.ping"))

		// The ping section repeats the FPS layout (toggle, text field, position and colour
		// sub-category), with every entry writing into ConfigManager.config.ping.
		ping.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.ping.enabled"), ConfigManager.config.ping.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.ping.enabled = it }
				.build()
		)

		// The escaped dollar signs keep $ping$ as literal text in the default rather than a Kotlin
		// template.
		val pingTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.ping.text"), ConfigManager.config.ping.text).setDefaultValue("&6Ping&7: \$ping\$ ms")
		ping.addEntry(pingTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.ping.text.tooltip")).setSaveConsumer { ConfigManager.config.ping.text = it }.build())

		val pingPosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.ping.position } ?: Positions.TOP_LEFT
		ping.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.ping.position"), Positions::class.java, pingPosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}")  }
				.setSaveConsumer { ConfigManager.config.ping.position = it.code }
				.build()
		)

		val pingColors = entryBuilder.startSubCategory(class_2561.method_43471("mod.widgets.config.fps.colors"))
		// For ping, the low value defaults to GREEN and the high value to RED, the reverse of the
		// FPS colours.
		val pingLowColor = MinecraftColors.entries.firstOrNull { it.code == ConfigManager.config.ping.lowPingColor } ?: MinecraftColors.GREEN
		pingColors.add(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.ping.low_ping_color"), MinecraftColors::class.java, pingLowColor)
				.setDefaultValue(MinecraftColors.GREEN)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.color.${(it as MinecraftColors).name.lowercase()}")  }
				.setSaveConsumer { ConfigManager.config.ping.lowPingColor = it.code }
				.build()
		)

		val pingMediumColor = MinecraftColors.entries.firstOrNull { it.code == ConfigManager.config.ping.mediumPingColor } ?: MinecraftColors.YELLOW
		pingColors.add(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.ping.medium_ping_color"), MinecraftColors::class.java, pingMediumColor)
				.setDefaultValue(MinecraftColors.YELLOW)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.color.${(it as MinecraftColors).name.lowercase()}") }
				.setSaveConsumer { ConfigManager.config.ping.mediumPingColor = it.code }
				.build()
		)

		val pingHighColor = MinecraftColors.entries.firstOrNull { it.code == ConfigManager.config.ping.highPingColor } ?: MinecraftColors.RED
		pingColors.add(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.ping.high_ping_color"), MinecraftColors::class.java, pingHighColor)
				.setDefaultValue(MinecraftColors.RED)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.color.${(it as MinecraftColors).name.lowercase()}")  }
				.setSaveConsumer { ConfigManager.config.ping.highPingColor = it.code }
				.build()
		)
		// Adds the finished colour group as one entry of the ping category.
		ping.addEntry(pingColors.build())

		// ===== Coordinates =====

		val coords = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.coords"))

		coords.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.coords.enabled"), ConfigManager.config.coords.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.coords.enabled = it }
				.build()
		)

		// The escaped dollars keep $coords$ as literal text in the default.
		val coordsTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.coords.text"), ConfigManager.config.coords.text).setDefaultValue("&6Coords&7: \$coords\$")
		coords.addEntry(coordsTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.coords.text.tooltip")).setSaveConsumer { ConfigManager.config.coords.text = it }.build())

		// Uses the same lookup with a TOP_LEFT fallback as every other position selector.
		val coordsPosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.coords.position } ?: Positions.TOP_LEFT
		coords.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.coords.position"), Positions::class.java, coordsPosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}")  }
				.setSaveConsumer { ConfigManager.config.coords.position = it.code }
				.build()
		)

		// Maps the stored mode code to a CoordsModes constant, falling back to FIRST. The label
		// key uses the lower-case constant name, so FIRST gives mod.widgets.coords_mode.first,
		// while the saved value is the code.
		val coordsMode = CoordsModes.entries.firstOrNull { it.code == ConfigManager.config.coords.mode } ?: CoordsModes.FIRST
		coords.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.coords.mode"), CoordsModes::class.java, coordsMode)
				.setDefaultValue(CoordsModes.FIRST)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.coords_mode.${(it as CoordsModes).name.lowercase()}")  }
				.setSaveConsumer { ConfigManager.config.coords.mode = it.code }
				.build()
		)

		// ===== Time =====

		val time = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.time"))

		time.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.time.enabled"), ConfigManager.config.time.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.time.enabled = it }
				.build()
		)

		// The default keeps $time$ as literal text through the escaped dollars.
		val timeTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.time.text"), ConfigManager.config.time.text).setDefaultValue("&6Time&7: &b\$time\$")
		time.addEntry(timeTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.time.text.tooltip")).setSaveConsumer { ConfigManager.config.time.text = it }.build())

		// A plain boolean with no lookup, default true, written to
		// ConfigManager.config.time.showSeconds.
		time.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.time.showSeconds"), ConfigManager.config.time.showSeconds)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.time.showSeconds = it }
				.build()
		)

		val timePosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.time.position } ?: Positions.TOP_LEFT
		time.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.time.position"), Positions::class.java, timePosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}") }
				.setSaveConsumer { ConfigManager.config.time.position = it.code }
				.build()
		)

		// ===== Date =====

		val date = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.date"))

		// Reads and writes ConfigManager.config.date.enabled, which is separate from the time
		// widget's flag.
		date.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.time.enabled"), ConfigManager.config.date.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.date.enabled = it }
				.build()
		)

		// The default keeps $date$ as literal text, and the save consumer writes to
		// ConfigManager.config.date.text.
		val dateTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.time.text"), ConfigManager.config.date.text).setDefaultValue("&6Date&7: &b\$date\$")
		date.addEntry(dateTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.date.text.tooltip")).setSaveConsumer { ConfigManager.config.date.text = it }.build())

		// Falls back to FIRST. Unlike the coordinate mode, the label key here is built from the
		// code rather than the constant name.
		val dateMode = DateModes.entries.firstOrNull { it.code == ConfigManager.config.date.mode } ?: DateModes.FIRST
		date.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.date.mode"), DateModes::class.java, dateMode)
				.setDefaultValue(DateModes.FIRST)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.date_mode.${(it as DateModes).code}") }
				.setSaveConsumer { ConfigManager.config.date.mode = it.code }
				.build()
		)

		// Date position, with the same code lookup and TOP_LEFT fallback.
		val datePosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.date.position } ?: Positions.TOP_LEFT
		date.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.date.position"), Positions::class.java, datePosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}") }
				.setSaveConsumer { ConfigManager.config.date.position = it.code }
				.build()
		)

		// ===== Memory =====

		val memory = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.memory"))

		memory.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.memory.enabled"), ConfigManager.config.memory.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.memory.enabled = it }
				.build()
		)

		// The default holds two literal placeholders, $used$ and $total$, separated by a slash.
		val memoryTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.memory.text"), ConfigManager.config.memory.text).setDefaultValue("&6Memory&7: &b\$used\$/\$total\$ MB")
		memory.addEntry(memoryTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.memory.text.tooltip")).setSaveConsumer { ConfigManager.config.memory.text = it }.build())

		// An unmatched stored position code is again replaced by TOP_LEFT when saved.
		val memoryPosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.memory.position } ?: Positions.TOP_LEFT
		memory.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.memory.position"), Positions::class.java, memoryPosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}")  }
				.setSaveConsumer { ConfigManager.config.memory.position = it.code }
				.build()
		)

		// ===== CPU =====

		val cpu = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.cpu"))

		cpu.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.cpu.enabled"), ConfigManager.config.cpu.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.cpu.enabled = it }
				.build()
		)

		// The escaped dollars keep $cpu$ as literal text in the default.
		val cpuTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.cpu.text"), ConfigManager.config.cpu.text).setDefaultValue("&6CPU&7: &b\$cpu\$")
		cpu.addEntry(cpuTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.cpu.text.tooltip")).setSaveConsumer { ConfigManager.config.cpu.text = it }.build())

		val cpuPosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.cpu.position } ?: Positions.TOP_LEFT
		cpu.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.cpu.position"), Positions::class.java, cpuPosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}") }
				.setSaveConsumer { ConfigManager.config.cpu.position = it.code }
				.build()
		)

		// ===== GPU =====

		val gpu = builder.getOrCreateCategory(class_2561.method_43471("mod.widgets.config.category.gpu"))

		gpu.addEntry(
			entryBuilder.startBooleanToggle(class_2561.method_43471("mod.widgets.config.gpu.enabled"), ConfigManager.config.gpu.enabled)
				.setDefaultValue(true)
				.setSaveConsumer { ConfigManager.config.gpu.enabled = it }
				.build()
		)

		// The escaped dollars keep $gpu$ as literal text in the default.
		val gpuTextBuilder = entryBuilder.startStrField(class_2561.method_43471("mod.widgets.config.gpu.text"), ConfigManager.config.gpu.text).setDefaultValue("&6GPU&7: &b\$gpu\$")
		gpu.addEntry(gpuTextBuilder.setTooltip(class_2561.method_43471("mod.widgets.config.gpu.text.tooltip")).setSaveConsumer { ConfigManager.config.gpu.text = it }.build())

		// GPU position, with the same lookup and fallback as the other widgets.
		val gpuPosition = Positions.entries.firstOrNull { it.code == ConfigManager.config.gpu.position } ?: Positions.TOP_LEFT
		gpu.addEntry(
			entryBuilder.startEnumSelector(class_2561.method_43471("mod.widgets.config.gpu.position"), Positions::class.java, gpuPosition)
				.setDefaultValue(Positions.TOP_LEFT)
				.setEnumNameProvider { class_2561.method_43471("mod.widgets.position.${(it as Positions).code}") }
				.setSaveConsumer { ConfigManager.config.gpu.position = it.code }
				.build()
		)

		// Returns the assembled screen. Nothing is written to ConfigManager.config until the user
		// saves on it.
		return builder.build()
	}
}
