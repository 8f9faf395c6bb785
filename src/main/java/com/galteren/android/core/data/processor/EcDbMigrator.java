/*
 * Starts a database upgrade by building the first migration step through reflection and calling
 * its executeChain. The step's class name is a stem from getClassnamePrefix followed by oldVersion
 * + 1, and the step is built with the database handle and both original versions; any later steps
 * are left to that step's own chain. Any exception on the way, from class lookup to a failing
 * step, is logged with both versions and the stem, then rethrown wrapped in a RuntimeException.
 */
package com.galteren.android.core.data.processor;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class EcDbMigrator {

    public void startMigrationChain(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            EcMigrationChain dbMigrationChain = getFirstMigrationChain(db, oldVersion, newVersion);

            // execute the first chain, which will start off the chain
            if (dbMigrationChain != null) dbMigrationChain.executeChain();

        } catch (Exception e) {

            // Any failure, including a missing step class or constructor, is logged and rethrown,
            // so the upgrade does not complete over an unmigrated schema.
            Log.e(EcDbMigrator.class.getSimpleName(), "failed startMigrationChain", e);

            Crashlytics.setInt("oldVersion", oldVersion);
            Crashlytics.setInt("newVersion", newVersion);
            Crashlytics.setString("getClassnamePrefix()", getClassnamePrefix());
            Crashlytics.logException(e);
            throw new RuntimeException("failed startMigrationChain", e);
        }
    }

    /**
     * Example: with oldVersion 3 and newVersion 5, the class named stem + "4" is loaded and its
     * (SQLiteDatabase, int, int) constructor gets (db, 3, 5), so the first step still sees the
     * whole version range.
     */
    private EcMigrationChain getFirstMigrationChain(SQLiteDatabase db, int oldVersion, int newVersion)
            throws Exception {
        // first chain class
        Class dbFirstMigrationChainClass = getClass(getClassnamePrefix(), oldVersion + 1);
        // constructor with (2) db versions and one SQLiteDatabase argument
        Constructor dbFirstMigrationChainConstructor =
                getConstructor(dbFirstMigrationChainClass,
                        new Class[]{SQLiteDatabase.class, int.class, int.class});
        // instance of generic db migration chain
        EcMigrationChain dbFirstMigrationChain =
                (EcMigrationChain) createInstance(dbFirstMigrationChainConstructor,
                        new Object[]{db, oldVersion, newVersion});

        return dbFirstMigrationChain;
    }

    private static Class getClass(String classnamePrefix, int oldVersion) throws ClassNotFoundException {
        String className = new StringBuilder(String.valueOf(classnamePrefix)).append(oldVersion).toString();
        return Class.forName(className);
    }

    /**
     * getConstructor matches only public constructors, so each step class needs a public
     * constructor with exactly these parameter types or NoSuchMethodException is thrown.
     */
    private static Constructor getConstructor(Class cls, Class[] constructorArgClasses) throws NoSuchMethodException {
        return cls.getConstructor(constructorArgClasses);
    }

    private static Object createInstance(Constructor constructor, Object[] constructorArgObjects)
            throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // An exception thrown inside the step's constructor comes out wrapped in
        // InvocationTargetException and ends in the catch of startMigrationChain.
        return constructor.newInstance(constructorArgObjects);
    }

    /**
     * Must return a fully qualified class-name stem, since Class.forName is given the stem with
     * only a number appended.
     */
    protected abstract String getClassnamePrefix();
}
