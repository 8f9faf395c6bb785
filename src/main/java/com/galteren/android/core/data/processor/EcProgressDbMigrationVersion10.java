/*
 * Migration step for version 10 of the progress database that changes nothing: migrate is empty,
 * and getNextChain returns null, so no further migration runs after it.
 */
package com.galteren.android.core.data.processor;

import android.database.sqlite.SQLiteDatabase;

public class EcProgressDbMigrationVersion10 extends EcDbMigration {

    public EcProgressDbMigrationVersion10(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        super(sqLiteDatabase, oldVersion, newVersion);
    }

    @Override
    public EcMigrationChain getNextChain() {
        return null;
    }

    @Override
    public void migrate() {

    }
}
