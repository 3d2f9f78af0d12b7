// Stand-in for the event store library's SQLite store: stored events and counts of dropped events.
package W

import S.c_2
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class i_2(context: Context, name: String?) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY)")
        db.execSQL("CREATE TABLE dropped (log_source TEXT, reason TEXT, count INTEGER, PRIMARY KEY (log_source, reason))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun a(): SQLiteDatabase = writableDatabase

    /** Adds [count] dropped events of [reason] for [logSource]. */
    fun e(count: Long, reason: c_2, logSource: String) = a().execSQL(
        "INSERT INTO dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason) DO UPDATE SET count = count + excluded.count",
        arrayOf<Any>(logSource, reason.name, count)
    )

    companion object {
        /** Renders ids as an SQL list, such as (1,2,3). */
        fun g(ids: Iterable<String>) = ids.joinToString(",", "(", ")")
    }
}
