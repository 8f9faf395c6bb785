/*
 * Gives the shared EcDbMigrator the fully qualified prefix of the progress database's step
 * classes, taken from this class's own package.
 */
package com.galteren.android.core.data.processor;

/**
 * Migrates the progress database through EcProgressDbMigrationVersion{oldVersion + 1}, ...
 */
public class EcProgressDbMigrator extends EcDbMigrator {

    @Override
    protected String getClassnamePrefix() {
        return EcProgressDbMigrator.class.getPackage().getName() + ".EcProgressDbMigrationVersion";
    }
}
