// Stand-in for the event store library's callback that runs against its store and returns a value.
package X

interface b_2 {
    fun a(): Any?
}
