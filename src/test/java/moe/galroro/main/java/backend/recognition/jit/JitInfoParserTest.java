/*
 * Tests JitInfoParser the way a JiT search drives it: the series ID comes from its exact title,
 * that series' alternate titles and unit count come from H2Manager, and the filenames are then
 * scored against them. Each result is a HashMap holding the filename, its episodes and a Double
 * rating.
 */
package moe.galroro.main.java.backend.recognition.jit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import moe.galroro.main.java.TestTitles;
import moe.galroro.main.java.backend.database.H2Manager;

class JitInfoParserTest {

    @BeforeAll
    static void loadTitles() throws Exception {
        TestTitles.load();
    }

    /** Parses as JitView's Search does, for the series with that exact title. */
    private static ArrayList<HashMap> search(String series, List<String> filenames) {
        int zenbuID = H2Manager.INSTANCE.getAnimeZenbuID(series);
        String[] titles = H2Manager.INSTANCE.getAllAnimeTitlesForZenbuID(zenbuID).toArray(new String[0]);
        // The result is copied into an ArrayList so the tests can read it with get(0).
        return new ArrayList<>(JitInfoParser.INSTANCE.batchParseFilenames(filenames, titles, H2Manager.INSTANCE.getTotalAnimeUnits(zenbuID)));
    }

    @Test
    void findsEpisodesAndFilmsWithTheirFilenames() {
        // The same name with ASCII brackets and with full-width brackets must both give episode 7
        // at the full rating of 1.0.
        List<String> filenames = List.of("[Sub] Cowboy Bebop 07.mp4", "【Sub】Cowboy Bebop 07.mp4");
        ArrayList<HashMap> episodes = search("Cowboy Bebop", filenames);
        // The filenames are compared as sets, so the order of the results does not matter.
        assertEquals(Set.copyOf(filenames), episodes.stream().map(hm -> hm.get("filename")).collect(Collectors.toSet()));
        for (HashMap hm : episodes) {
            assertEquals(List.of(7), hm.get("episodes"));
            // The rating is compared with a tolerance of 1e-6, and the filename is the failure
            // message.
            assertEquals(1.0, (Double) hm.get("rating"), 1e-6, (String) hm.get("filename"));
        }

        // A film is expected to come back as episode 1, with any positive rating.
        HashMap film = search("Your Name", List.of("Your Name.mkv")).get(0);
        assertEquals("Your Name.mkv", film.get("filename"));
        assertEquals(List.of(1), film.get("episodes"));
        assertTrue((Double) film.get("rating") > 0);

        // A range again expands to each episode in it: 01-03 gives 1, 2 and 3.
        assertEquals(List.of(1, 2, 3), search("Cowboy Bebop", List.of("Cowboy Bebop - 01-03.mkv")).get(0).get("episodes"));
    }

    @Test
    void aBigBatchIsScanningUntilItReturnsOneResultAName() throws Exception {
        // The same 3000-name check as in the AoT test, run through search so that the batch waits
        // on its latch inside JitInfoParser.
        assertEquals(3000, TestTitles.runWhileScanning(() -> search("Cowboy Bebop", Collections.nCopies(3000, "Cowboy Bebop - op.mkv")), JitInfoParser.INSTANCE::isScanning).size());
    }
}
