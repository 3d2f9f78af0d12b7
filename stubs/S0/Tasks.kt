// Stand-in for the background task library's intent receiver (h_2) and pending-request holder (k_2).
package S0

interface h_2 {
    fun a(intent: android.content.Intent)
}

class k_2(val b: e.b_2)
