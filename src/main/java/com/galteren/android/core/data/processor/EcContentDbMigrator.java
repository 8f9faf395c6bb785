/*
 * Gives the shared EcDbMigrator the fully qualified prefix of the content database's step classes,
 * taken from this class's own package.
 */
package com.galteren.android.core.data.processor;

/**
 * Migrates the content database through EcContentDbMigrationVersion{oldVersion + 1}, ...
 */
public class EcContentDbMigrator extends EcDbMigrator {

    @Override
    protected String getClassnamePrefix() {
        return EcContentDbMigrator.class.getPackage().getName() + ".EcContentDbMigrationVersion";
    }
}
