// Small working replacement for Cloth Config's API, which no registry serves: only what the mod calls.
// It builds the settings screen without drawing it: the screen holds its title and categories in order,
// each entry its label, value and default; a user's input sets a value as the entry's control would, and
// save() (the Save button) hands every entry's value to its save consumer, then runs the saving runnable.
package me.shedaniel.clothconfig2.api

import net.minecraft.class_2561
import net.minecraft.class_437

class ConfigBuilder private constructor() {
    private var parent: class_437? = null
    private var title = class_2561.method_43470("")
    private var savingRunnable: () -> Unit = {}
    private val categories = linkedMapOf<String, ConfigCategory>()

    fun setParentScreen(parent: class_437?) = apply { this.parent = parent }
    fun setTitle(title: class_2561) = apply { this.title = title }
    fun setSavingRunnable(runnable: () -> Unit) = apply { savingRunnable = runnable }
    fun getOrCreateCategory(label: class_2561) = categories.getOrPut(label.string) { ConfigCategory(label) }
    fun build() = ClothConfigScreen(parent, title, categories.values.toList(), savingRunnable)

    companion object {
        @JvmStatic fun create() = ConfigBuilder()
    }
}

class ClothConfigScreen(
    val parent: class_437?, val title: class_2561, val categories: List<ConfigCategory>, private val savingRunnable: () -> Unit
) : class_437() {
    fun save() {
        categories.forEach { category -> category.entries.forEach { it.save() } }
        savingRunnable()
    }
}

class ConfigCategory(val label: class_2561) {
    val entries = mutableListOf<ConfigEntry>()

    fun addEntry(entry: ConfigEntry) = apply { entries += entry }
}

abstract class ConfigEntry(val label: class_2561) {
    abstract fun save()
}

class SubCategoryEntry(label: class_2561, val entries: List<ConfigEntry>) : ConfigEntry(label) {
    override fun save() = entries.forEach { it.save() }
}

class SubCategoryBuilder(private val label: class_2561) : ArrayList<ConfigEntry>() {
    fun build() = SubCategoryEntry(label, toList())
}

/** A field; an enum selector's choices are its constants, each shown by its name provider. */
class FieldEntry<T>(
    label: class_2561, value: T, val default: T?, val tooltip: class_2561?, val choices: List<String>,
    private val read: (String) -> T?, private val name: (T) -> String, private val saveConsumer: (T) -> Unit
) : ConfigEntry(label) {
    var value = value
        private set
    val valueName get() = name(value)

    fun set(input: String) {
        // set() stands for a user's input and has no counterpart in Cloth Config; an input the
        // control could not offer throws here.
        value = read(input) ?: throw IllegalArgumentException("'$input' is no value of ${label.string}")
    }

    override fun save() = saveConsumer(value)
}

class FieldBuilder<T>(
    private val label: class_2561, private val value: T, private val read: (String) -> T?, private val constants: Array<T>? = null
) {
    private var default: T? = null
    private var tooltip: class_2561? = null
    private var saveConsumer: (T) -> Unit = {}
    private var name: (T) -> String = { it.toString() }

    fun setDefaultValue(default: T) = apply { this.default = default }
    fun setTooltip(tooltip: class_2561) = apply { this.tooltip = tooltip }
    fun setSaveConsumer(consumer: (T) -> Unit) = apply { saveConsumer = consumer }
    fun setEnumNameProvider(provider: (Enum<*>) -> class_2561) = apply { name = { provider(it as Enum<*>).string } }

    fun build(): FieldEntry<T> {
        val name = name
        val choices = constants?.map(name).orEmpty()
        val read: (String) -> T? = if (constants == null) read else { input -> constants.getOrNull(choices.indexOf(input)) }
        return FieldEntry(label, value, default, tooltip, choices, read, name, saveConsumer)
    }
}

class ConfigEntryBuilder private constructor() {
    fun startBooleanToggle(label: class_2561, value: Boolean) = FieldBuilder(label, value, String::toBooleanStrictOrNull)
    fun startIntSlider(label: class_2561, value: Int, min: Int, max: Int) = FieldBuilder(label, value, { it.toIntOrNull()?.coerceIn(min, max) })
    fun startStrField(label: class_2561, value: String) = FieldBuilder(label, value, { it })
    fun <T : Enum<T>> startEnumSelector(label: class_2561, enumClass: Class<T>, value: T) = FieldBuilder(label, value, { null }, enumClass.enumConstants)
    fun startSubCategory(label: class_2561) = SubCategoryBuilder(label)

    companion object {
        @JvmStatic fun create() = ConfigEntryBuilder()
    }
}
