// Stand-in for the event store library's reasons for dropping events.
package S

enum class c_2 { INVALID_PAYLOD }
