// Stand-in for the event store library's operator, which reaches its store through both c and i.
package V

import W.i_2

class j_2(val c: i_2, val i: i_2 = c)
