// Stand-in for the Flutter engine's method call (j_2) and reply (h_2), which the host hands to a handler.
package h1

/** A named call from the engine: method [f] with arguments [g]. */
class j_2(val f: String, val g: Any?)

/** The engine's reply to one call: [a] not implemented, [b] an error, [c] a success value. */
interface h_2 {
    fun a()
    fun b(code: String, message: String?, details: Any?)
    fun c(value: Any?)
}
