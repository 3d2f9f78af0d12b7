// Stand-in for the library's pair of a name and a device fact.
package U0

data class a_2(val a: String, val b: String)
