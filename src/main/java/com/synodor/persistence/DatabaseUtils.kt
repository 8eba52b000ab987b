/*
 * Builds a DROP TABLE IF EXISTS statement from the table name and executes it.
 */
package com.synodor.persistence

import android.database.sqlite.SQLiteDatabase

object DatabaseUtils {
    fun dropTable(db: SQLiteDatabase, table: String) {
        val sql = "DROP TABLE IF EXISTS $table"
        val deleteStatement = db.compileStatement(sql)
        deleteStatement.execute()
    }
}
