/*
 * Collects the settings for paging a SelectQuery into csv or json output through a chained
 * builder. Configuration.Builder() returns a ConfigBuilder, whose setters check and store the
 * query, page limit, file name and path. Then csvDataFormat() or jsonDataFormat() returns a nested
 * helper that gathers the format options and copies them onto the same builder through And() or
 * its own build(). ConfigBuilder.build() copies the builder's values into a new Configuration. It
 * refuses to do so if no format helper was created, or if the query or page limit was never set.
 */
package com.me.uem.scalability.streamsync;

import com.adventnet.ds.query.SelectQuery;

import java.util.HashMap;
import java.util.List;

/**
 * POJO class built using Builder Pattern which builds the configuration object
 * used for streaming data and generating csv or json files.
 *
 */
public class Configuration {

    // Default entries
    SelectQuery selectQuery = null;
    /**
     * These package-private fields are filled by ConfigBuilder.build(); the initial values are the
     * ones a caller sees when a builder value was left unset.
     */
    List<String> topLevelKeys = null;
    HashMap parametersMap = null;
    /**
     * Zero means no limit was given; build() rejects it, so a built Configuration has a positive
     * limit.
     */
    int pageLimit = 0;
    boolean withHeaders = true;
    String fileName = null;
    String filePath = null;
    boolean stream = false;
    boolean deleteFileAtEnd = false;

    /**
     * Entry point of the chain, for example
     * Builder().SelectQuery(q).PageLimit(100).csvDataFormat().And().build().
     */
    public static ConfigBuilder Builder() {
        return new ConfigBuilder();
    }

    public static class ConfigBuilder {

        SelectQuery selectQuery = null;
        List<String> topLevelKeys = null;
        HashMap parametersMap = null;
        int pageLimit = 0;
        String fileName = null;
        String filePath = null;
        boolean stream = false;
        boolean withHeaders = true;
        /**
         * These are non-null only once the matching format method has been called, and build()
         * reads them just for that check.
         */
        CsvDataConfiguration csv = null;
        JsonDataConfiguration json = null;
        boolean deleteFileAtEnd = false;

        // Required entries
        public ConfigBuilder SelectQuery(SelectQuery selectQuery) {
            if (selectQuery != null) {
                this.selectQuery = selectQuery;
                return this;
            } else {
                throw new IllegalArgumentException("Select Query is null");
            }
        }


        public ConfigBuilder PageLimit(int pageLimit) {
            // PageLimit(0) or PageLimit(-5) throws, while PageLimit(50) stores 50; zero therefore
            // stays the marker for unset.
            if (pageLimit > 0) {
                this.pageLimit = pageLimit;
                return this;
            } else {
                throw new IllegalArgumentException("Limit cant be 0");
            }
        }


        /* These inputs are required if file is saved locally
         ------------------------------------------------------ */
        public ConfigBuilder FileName(String fileName) {
            if (fileName != null) {
                this.fileName = fileName;
                return this;
            } else {
                throw new IllegalArgumentException("Please provide file name for local path");
            }
        }

        public ConfigBuilder FilePath(String filePath) {
            if (filePath != null) {
                this.filePath = filePath;
                return this;
            } else {
                throw new IllegalArgumentException("Please provide folder name for local path");
            }
        }

        // ================================================================================
        /* Method to set the optional parameters for csv
         ------------------------------------------------------ */
        public CsvDataConfiguration csvDataFormat() {
            // Each call creates a fresh helper that replaces the stored one, but any helper still
            // holds this builder and can write to it.
            csv = new CsvDataConfiguration(this);
            return csv;
        }


        /* Method to set the optional parameters for json
         ------------------------------------------------------ */
        public JsonDataConfiguration jsonDataFormat() {
            json = new JsonDataConfiguration(this);
            return json;
        }


        /* Build method whos defaults creates the configuration object
         ----------------------------------------------------------------------------*/
        public Configuration build() {
            // This passes once a helper was created, even if its And() or build() was never
            // called, in which case the builder keeps its own defaults.
            if (csv == null && json == null) {
                throw new IllegalArgumentException("Please select csv format or json format");
            }

            Configuration configuration = new Configuration();

            // The check relies on PageLimit refusing non-positive values, so a zero here means the
            // setter was never called.
            if ((selectQuery != null) && (pageLimit != 0)) {
                configuration.selectQuery = selectQuery;
                configuration.pageLimit = pageLimit;
            } else {
                throw new IllegalArgumentException("Please enter the required parameters");
            }

            // File name and path are optional at this point and stay null when they were not set.
            if (filePath != null) {
                configuration.filePath = filePath;
            }

            if (fileName != null) {
                configuration.fileName = fileName;
            }

            // The flags are copied without a check, so withHeaders stays true and the other two
            // stay false unless a csv helper's And() changed them.
            configuration.withHeaders = withHeaders;

            if (topLevelKeys != null) {
                configuration.topLevelKeys = topLevelKeys;
            }

            if (parametersMap != null) {
                configuration.parametersMap = parametersMap;
            }

            configuration.deleteFileAtEnd = deleteFileAtEnd;
            configuration.stream = stream;
            return configuration;
        }

        // ==================================================================================

        // Sets the optional parameters for a csv data format
        public static class CsvDataConfiguration {

            /**
             * This back-reference is what lets And() write the csv options into the builder that
             * created this helper.
             */
            ConfigBuilder configBuilder = null;
            boolean withHeaders = true;
            boolean deleteFileAtEnd = false;
            boolean stream = false;

            public CsvDataConfiguration(ConfigBuilder configBuilder) {
                this.configBuilder = configBuilder;
            }

            /**
             * The method declares a checked Exception without throwing one, so callers must still
             * handle or declare it.
             */
            public CsvDataConfiguration withHeaders(boolean withHeaders) throws Exception {
                this.withHeaders = withHeaders;
                return this;
            }

            public CsvDataConfiguration deleteFileAtEnd() {
                this.deleteFileAtEnd = true;
                return this;
            }

            public CsvDataConfiguration streamData() {
                this.stream = true;
                return this;
            }

            /**
             * All three flags are copied at once, overwriting whatever an earlier csv helper wrote
             * to the builder.
             */
            public ConfigBuilder And() {
                configBuilder.deleteFileAtEnd = this.deleteFileAtEnd;
                configBuilder.withHeaders = this.withHeaders;
                configBuilder.stream = this.stream;
                return configBuilder;
            }
        }

        // Sets the optional parameters for json data format
        public static class JsonDataConfiguration {

            ConfigBuilder configBuilder = null;

            List<String> topLevelKeys = null;
            HashMap parametersMap = null;


            public JsonDataConfiguration(ConfigBuilder configBuilder) {
                this.configBuilder = configBuilder;
            }


            /* These inputs are required if finalized json result contains a list of objects for a key
             ----------------------------------------------------------------------------*/
            public JsonDataConfiguration setTopLevelKeys(List<String> topLevelKeys) {
                // A non-empty list is stored; an empty list throws, and a null list fails at
                // size() with a NullPointerException.
                if (topLevelKeys.size() > 0) {
                    this.topLevelKeys = topLevelKeys;
                    return this;
                } else {
                    throw new IllegalArgumentException("Please add atleast add one key to the list for mapping list of values to a key");
                }
            }


            /* These inputs are required if we want to add some extra keys with constant value to the json body
             ----------------------------------------------------------------------------*/
            public JsonDataConfiguration setParametersMap(HashMap parametersMap) {
                // An empty map throws here, so a stored map always has at least one entry.
                if (parametersMap.size() > 0) {
                    this.parametersMap = parametersMap;
                    return this;
                } else {
                    throw new IllegalArgumentException("Please send the query params that needs to be added to the json");
                }
            }


            // Returns the ConfigBuilder after adding optional parameters for a json data format
            public ConfigBuilder build() {
                // Both values must have been set, otherwise nothing is copied; on success the same
                // builder is returned so the chain can continue to ConfigBuilder.build().
                if (this.topLevelKeys != null && this.parametersMap != null) {
                    configBuilder.parametersMap = this.parametersMap;
                    configBuilder.topLevelKeys = this.topLevelKeys;
                    return this.configBuilder;
                } else {
                    throw new IllegalArgumentException("Please set the required parameters");
                }
            }
        }
    }
}
