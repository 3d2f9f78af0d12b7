/*
 * Drives NativeTask through its callbacks a, b, c and d with different first arguments and
 * payloads, using Robolectric for a real Android context and SQLite. Each test pins one behaviour:
 * deleting events, adding dropped counts, pairing an id with a device fact, tracing a factory and
 * handling intents and pending requests. JUnit builds a new instance per test, so each test gets
 * its own in-memory database (null name).
 */
package app.bridge

import A0.*
import W.i_2
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrace

/** Calls a–d as their libraries do. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallbacksTest {
    val context: Context = RuntimeEnvironment.getApplication()
    val store = i_2(context, null)
    /**
     * Answers every requested type with the context, so the code under test can fetch what it
     * needs.
     */
    val container = object : z_2 { override fun a(type: Class<*>) = context }

    fun rows(column: String, table: String) = DatabaseUtils.stringForQuery(store.a(), "SELECT group_concat($column, ' ') FROM $table", null)

    @Test fun deletesOnlyTheGivenEvents() {
        for (id in 1..3) store.a().execSQL("INSERT INTO events VALUES (?)", arrayOf(id))
        // An empty id list must delete nothing.
        assertNull(NativeTask(4, V.j_2(store), arrayListOf<String>()).a())
        assertEquals("1 2 3", rows("_id", "events"))
        assertNull(NativeTask(4, V.j_2(store), arrayListOf("1", "3")).a())
        assertEquals("2", rows("_id", "events"))
    }

    @Test fun addsDroppedCounts() {
        val task = NativeTask(0, V.j_2(store), hashMapOf("src-a" to 2, "src-b" to 5))
        assertNull(task.a())
        // A second run adds the same counts again, so 2 becomes 4 and 5 becomes 10.
        task.a()
        assertEquals("src-a:INVALID_PAYLOD:4 src-b:INVALID_PAYLOD:10", rows("log_source||':'||reason||':'||count", "(SELECT * FROM dropped ORDER BY log_source)"))
    }

    fun fact(request: Int) = NativeTask(3, "org-1", u_2(request)).b(container)

    @Test fun pairsDeviceFactsWithTheId() {
        // Without the television feature or an installer name, both facts come back as empty
        // strings.
        assertEquals(U0.a_2("org-1", ""), fact(20))
        assertEquals(U0.a_2("org-1", ""), fact(7))
        shadowOf(context.packageManager).setSystemFeature("android.hardware.type.television", true)
        context.packageManager.setInstallerPackageName(context.packageName, "a b/c")
        // Request 7 gives the installer name with space and slash turned into underscores, as
        // FirebaseCommonRegistrar.a does.
        assertEquals(listOf("tv", "26", "34", "a_b_c"), listOf(20, 19, 18, 7).map { request -> (fact(request) as U0.a_2).b })
    }

    @Test fun runsTheFactoryInsideATraceSection() {
        val factory = object : f_2 { override fun b(container: z_2) = ShadowTrace.getCurrentSections().toList() }
        assertEquals(listOf("component"), NativeTask(0, "component", c_2(factory)).b(container))
        val failing = object : f_2 { override fun b(container: z_2) = throw IllegalStateException() }
        assertThrows(IllegalStateException::class.java) { NativeTask(0, "failing", c_2(failing)).b(container) }
        // The section must be closed even when the factory throws.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    @Test fun handsTheIntentOn() {
        val got = ArrayList<Intent>()
        val intent = Intent("acme.SYNC")
        NativeTask(0, object : S0.h_2 { override fun a(intent: Intent) { got += intent } }, intent).c(object : w0.h_2 {})
        assertEquals(listOf(intent), got)
    }

    @Test fun removesOnlyThatRequest() {
        val requests = e.b_2().apply { put("r1", 1); put("r2", 2) }
        val task = object : w0.h_2 {}
        // d must return the task it was given.
        assertSame(task, NativeTask(0, S0.k_2(requests), "r1").d(task))
        assertEquals(setOf("r2"), requests.keys)
    }
}
