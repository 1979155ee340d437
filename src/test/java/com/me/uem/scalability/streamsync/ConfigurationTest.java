/*
 * Checks that the configuration builder throws IllegalArgumentException for each null, zero or
 * empty setting, and when a CSV or JSON data format is built before the required settings are
 * given.
 */
package com.me.uem.scalability.streamsync;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

    @Test
    void builderRefusesMissingOrEmptySettings() {
        Configuration.ConfigBuilder builder = Configuration.Builder();
        assertThrows(IllegalArgumentException.class, () -> builder.SelectQuery(null));
        assertThrows(IllegalArgumentException.class, () -> builder.PageLimit(0));
        assertThrows(IllegalArgumentException.class, () -> builder.FileName(null));
        assertThrows(IllegalArgumentException.class, () -> builder.FilePath(null));
        // The builder has only seen refused setter calls, so no valid setting has been given.
        assertThrows(IllegalArgumentException.class, builder::build);
        assertThrows(IllegalArgumentException.class, () -> builder.csvDataFormat().And().build());
        assertThrows(IllegalArgumentException.class, () -> builder.jsonDataFormat().setTopLevelKeys(Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> builder.jsonDataFormat().setParametersMap(new HashMap()));
        // Valid top-level keys alone still leave this builder unable to build.
        assertThrows(IllegalArgumentException.class, () -> builder.jsonDataFormat().setTopLevelKeys(Collections.singletonList("rows")).build());
    }
}
