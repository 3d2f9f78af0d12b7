// Stand-in for the Flutter engine's method-call handler type.
package i1

interface k_2 {
    fun g(call: h1.j_2, result: h1.h_2)
}
