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

    private static HashMap resultFor(ArrayList<HashMap> scanned, int zenbuID) {
        return scanned.stream().filter(hm -> Integer.valueOf(zenbuID).equals(hm.get("zenbuID"))).findFirst().orElseThrow();
    }

    @Test
    void recognisesDroppedFilesAndLeavesIgnoredOnesOut() {
        ArrayList<HashMap> scanned = AotInfoParser.INSTANCE.batchParseFilenames(List.of(
                "[Coalgirls] Cowboy Bebop - 07 [1080p x264 FLAC][A1B2C3D4].mkv",
                "Cowboy Bebop - NCOP.mkv",
                "Mushishi II.mkv"));
        assertEquals(3, scanned.size());
        assertEquals(1, scanned.stream().filter(hm -> hm.containsKey("notFound")).count());

        HashMap bebop = resultFor(scanned, 1);
        assertEquals(List.of(7), bebop.get("episodes"));
        assertEquals("Coalgirls", bebop.get("subgroup"));
        assertEquals(List.of("1080p", "x264"), bebop.get("videoFlags"));
        assertEquals(List.of("flac"), bebop.get("audioFlags"));
        assertEquals("a1b2c3d4", bebop.get("crc32"));

        assertEquals(List.of(2), resultFor(scanned, 2).get("episodes"));
    }

    @Test
    void aBigBatchReturnsOneResultAName() {
        assertEquals(3000, AotInfoParser.INSTANCE.batchParseFilenames(Collections.nCopies(3000, "Cowboy Bebop - op.mkv")).size());
    }
}
