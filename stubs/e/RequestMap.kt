// Stand-in for the background task library's map of pending requests by id.
package e

class b_2 : HashMap<String, Any?>()
