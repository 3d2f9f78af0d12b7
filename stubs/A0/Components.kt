// Stand-in for the component registry: container (z_2), factory (f_2), component (c_2) and dependency request (u_2).
package A0

interface z_2 {
    fun a(type: Class<*>): Any?
}

interface f_2 {
    fun b(container: z_2): Any?
}

class c_2(val f: f_2)

class u_2(val e: Int)
