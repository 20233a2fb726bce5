// Stand-in for Fragmentation's global settings (Fragmentation.builder()...install()).
package me.yokeyword.fragmentation

/**
 * Stack view mode is only stored here; in the library, bubble mode shows a stack view.
 */
class Fragmentation private constructor(val stackViewMode: Int, val debug: Boolean) {

    class FragmentationBuilder internal constructor() {
        private var stackViewMode = NONE
        private var debug = false

        fun stackViewMode(mode: Int) = apply { stackViewMode = mode }

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun install(): Fragmentation = Fragmentation(stackViewMode, debug).also { installed = it }
    }

    companion object {
        const val NONE = 0

        @Volatile
        internal var installed: Fragmentation? = null

        @JvmStatic
        fun builder() = FragmentationBuilder()
    }
}
