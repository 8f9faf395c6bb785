package com.galteren.android.core.data.processor;

/**
 * One link of a database migration chain: migrate() brings the schema one version up and
 * getNextChain() names the following link, or null at the last one.
 */
public interface EcMigrationChain {

    void executeChain();

    EcMigrationChain getNextChain();

    /**
     * Moves the schema by exactly one version. Later versions belong to the following links.
     */
    void migrate();
}
