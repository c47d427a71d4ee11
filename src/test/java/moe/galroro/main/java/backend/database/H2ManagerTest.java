/*
 * Checks H2Manager's lookups by ID and by title against the sample titles, which are loaded into
 * the database before the singleton is first used.
 */
package moe.galroro.main.java.backend.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import moe.galroro.main.java.TestTitles;

class H2ManagerTest {

    @BeforeAll
    static void loadTitles() throws Exception {
        TestTitles.load();
    }

    @Test
    void readsTheTitleDatabase() {
        H2Manager db = H2Manager.INSTANCE;
        assertEquals("Steins;Gate", db.getAnimeTitle(4));
        assertEquals(24, db.getTotalAnimeUnits(4));
        // Alternate titles come back lower-cased and in this order, and an unknown ID gives an
        // empty list rather than null.
        assertEquals(List.of("steins;gate", "steinsgate"), db.getAllAnimeTitlesForZenbuID(4));
        assertEquals(List.of(), db.getAllAnimeTitlesForZenbuID(-1));
        assertEquals(4, db.getAnimeZenbuID("Steins;Gate"));
        // A title lookup is exact: a prefix gives -1, the not-found value.
        assertEquals(-1, db.getAnimeZenbuID("Steins"));
        assertTrue(db.getAllAnimeTitles().contains("Neon Genesis Evangelion"));

        // getAllTitles returns raw HashMaps in which zenbuID is an Integer and titles a String
        // array.
        HashMap evangelion = db.getAllTitles().stream().filter(hm -> hm.get("zenbuID").equals(6)).findFirst().orElseThrow();
        assertArrayEquals(new String[]{"neongenesisevangelion", "shinseikievangelion", "evangelion"}, (String[]) evangelion.get("titles"));
    }
}
