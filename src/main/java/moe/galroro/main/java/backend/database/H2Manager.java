/*
 * Opens one embedded H2 connection when the enum singleton is first used, then serves read-only
 * lookups on the AnimeMetadata table through it. Each method prepares its own parameterized
 * statement and catches failures itself. Instead of throwing, it returns a fallback: null or -1
 * for single values, and an empty or partly filled list for collections.
 */
package moe.galroro.main.java.backend.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import moe.galroro.main.java.backend.logging.Log;

public enum H2Manager {
    INSTANCE;

    /**
     * Set once in the constructor and left null if connecting fails, in which case every later
     * query throws when it calls prepareStatement.
     */
    private Connection conn;

    H2Manager() {
        try {
            // Loads the H2 driver class so DriverManager can resolve the jdbc:h2 URL.
            Class.forName("org.h2.Driver");
            // Embedded H2 file database; the relative path resolves against the process working
            // directory. The schema creates table AnimeMetadata when it is missing.
            conn = DriverManager.getConnection("jdbc:h2:./database/zenbu;INIT=RUNSCRIPT FROM 'classpath:schema.sql'", "sa", "");
        } catch (Exception e) {
            Log.error("Could not connect to database",e);
        }
    }

    public String getAnimeTitle(int zenbuID) {
        String title = null;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title FROM AnimeMetadata WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            // When no row has this zenbuID, next() returns false and getString throws
            // SQLException, which is caught, so null is returned.
            rs.next();
            title = rs.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    public int getTotalAnimeUnits(int zenbuID) {
        int totalUnits = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT totalUnits FROM AnimeMetadata WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            // As in getAnimeTitle, a missing row makes getInt throw, leaving -1 as the result.
            rs.next();
            totalUnits = rs.getInt("totalUnits");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalUnits;
    }

    public ArrayList<HashMap> getAllTitles() { //return all titles and all alternative titles
        ArrayList<HashMap> returned = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT zenbuID,title,alternativeTitles FROM AnimeMetadata");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ArrayList<String> titles = new ArrayList<>();
                HashMap hm = new HashMap();
                hm.put("zenbuID",rs.getInt(1));
                // Lowercases the title and keeps only letters, digits and '!', so "Title: Part 2!"
                // becomes "titlepart2!"; alternative titles below also keep '?'.
                titles.add(rs.getString(2).toLowerCase().replaceAll("[^a-zA-Z0-9!]", ""));
                if (rs.getString("alternativeTitles") != null && !rs.getString("alternativeTitles").isEmpty()) {
                    // Alternative titles are separated by a bar with one space on each side; a bar
                    // without those spaces is not split.
                    for (String s : rs.getString("alternativeTitles").split(" \\| ")){
                        s = s.replaceAll("[^a-zA-Z0-9?!]", "").toLowerCase();
                        titles.add(s);
                    }
                }
                hm.put("titles", titles.toArray(new String[titles.size()]));
                returned.add(hm);
            }
        } catch (Exception e) {
            // An exception on any row, such as a null title, ends the loop, and the rows already
            // added are still returned.
            Log.error("Could not get all anime titles",e);
        }

        return returned;
    }

    public ArrayList<String> getAllAnimeTitlesForZenbuID(int zenbuID) {
        String title = null;
        String alternativeTitles = null;
        ArrayList<String> returned = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title, alternativeTitles FROM AnimeMetadata WHERE zenbuID=?");
            ps.setInt(1, zenbuID);
            ResultSet rs = ps.executeQuery();
            rs.next();
            title = rs.getString("title");
            alternativeTitles = rs.getString("alternativeTitles");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // title is null both when the query failed and when no row matched; either way the list
        // comes back empty.
        if (title == null) {
            return returned;
        }
        // Only whitespace is removed here, unlike getAllTitles, so "Title: Part 2!" gives
        // "title:part2!".
        returned.add(title.toLowerCase().replaceAll("\\s", ""));
        if (alternativeTitles != null && !alternativeTitles.isEmpty()) {
            for (String s : alternativeTitles.split(" \\| ")){
                returned.add(s.toLowerCase().replaceAll("\\s", ""));
            }
        }
        return returned;
    }

    public ArrayList<String> getAllAnimeTitles() { //no alt titles
        ArrayList<String> returned = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT title FROM AnimeMetadata");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                returned.add(rs.getString("title"));
            }
        } catch (Exception e) {
            Log.error("Could not get all anime titles",e);
        }
        return returned;
    }

    /**
     * Compares the stored title exactly as given; if several rows share it, the first row returned
     * is used.
     */
    public int getAnimeZenbuID(String title) {
        int zenbuID = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT zenbuID FROM AnimeMetadata WHERE title=?");
            ps.setString(1, title);
            ResultSet rs = ps.executeQuery();
            rs.next();
            zenbuID = rs.getInt("zenbuID");
        } catch (SQLException e) {
           // Only SQLException is caught, so other exceptions reach the caller; a missing row
           // gives -1.
           return -1;
        }
        return zenbuID;
    }
}
