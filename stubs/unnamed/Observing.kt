// Stand-in for the maker's absent `unnamed` helper library: the observing property delegate.
package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * willSet runs while the old value is still stored; didSet runs after the new value is stored.
 */
fun <T> observing(initialValue: T, willSet: () -> Unit = {}, didSet: () -> Unit = {}): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        private var value = initialValue

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            willSet()
            this.value = value
            didSet()
        }
    }
