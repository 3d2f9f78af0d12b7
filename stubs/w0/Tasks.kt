// Stand-in for the background task library's task (h_2) and its completion listener (a_2) and continuation (c_2).
package w0

interface h_2

interface a_2 {
    fun c(task: h_2)
}

interface c_2 {
    fun d(task: h_2): Any?
}
