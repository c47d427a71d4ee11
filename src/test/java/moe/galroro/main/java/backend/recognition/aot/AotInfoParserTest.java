/*
 * Feeds AotInfoParser raw filenames and checks each returned HashMap for the series ID, episode
 * list, group, flags and checksum, plus the notFound marker for a name that matches no series. A
 * second test uses TestTitles to check that isScanning holds in the middle of a batch.
 */
package moe.galroro.main.java.backend.recognition.aot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import moe.galroro.main.java.TestTitles;

class AotInfoParserTest {

    @BeforeAll
    static void loadTitles() throws Exception {
        TestTitles.load();
    }

    /**
     * Each result is picked by its episode list, so the tests do not depend on the order of the
     * results.
     */
    private static HashMap resultFor(ArrayList<HashMap> scanned, List<Integer> episodes) {
        return scanned.stream().filter(hm -> episodes.equals(hm.get("episodes"))).findFirst().orElseThrow();
    }

    @Test
    void recognisesDroppedFilesAndLeavesIgnoredOnesOut() {
        ArrayList<HashMap> scanned = AotInfoParser.INSTANCE.batchParseFilenames(List.of(
                "[Coalgirls] Cowboy Bebop - 07 [1080p x264 FLAC][A1B2C3D4].mkv",
                "Cowboy Bebop - NCOP.mkv",
                "Mushishi II.mkv",
                "Cowboy Bebop - 01-03.mkv"));
        assertEquals(4, scanned.size());
        // Only the NCOP name lacks an episode number, so it is the one marked notFound.
        assertEquals(1, scanned.stream().filter(hm -> hm.containsKey("notFound")).count());

        HashMap bebop = resultFor(scanned, List.of(7));
        assertEquals(1, bebop.get("zenbuID"));
        assertEquals("Coalgirls", bebop.get("subgroup"));
        // Video flags keep their case, while the audio flags and the checksum come back
        // lower-cased.
        assertEquals(List.of("1080p", "x264"), bebop.get("videoFlags"));
        assertEquals(List.of("flac"), bebop.get("audioFlags"));
        assertEquals("a1b2c3d4", bebop.get("crc32"));

        // Mushishi II gives episode 2 of the series with ID 2.
        assertEquals(2, resultFor(scanned, List.of(2)).get("zenbuID"));
        // The range 01-03 expands to every episode in it.
        assertEquals(1, resultFor(scanned, List.of(1, 2, 3)).get("zenbuID"));
    }

    @Test
    void aBigBatchIsScanningUntilItReturnsOneResultAName() throws Exception {
        // With 3000 identical names, the size check shows that each name yields exactly one result
        // even when no episode is read from it.
        assertEquals(3000, TestTitles.runWhileScanning(() -> AotInfoParser.INSTANCE.batchParseFilenames(Collections.nCopies(3000, "Cowboy Bebop - op.mkv")), AotInfoParser.INSTANCE::isScanning).size());
    }
}
