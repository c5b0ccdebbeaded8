package prilatia.net.optixapp.utilities

/** A value that may be absent, for streams that cannot carry null. */
class Optional<T> private constructor(private val value: T?) {

    fun get(): T = value ?: throw NoSuchElementException("No value present")

    companion object {
        fun <T> of(value: T): Optional<T> = Optional(value)

        fun <T> empty(): Optional<T> = Optional(null)
    }
}
