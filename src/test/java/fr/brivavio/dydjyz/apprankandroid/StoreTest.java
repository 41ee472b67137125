/*
 * Robolectric tests of MainActivity against a StoreServer that reads a private copy of the
 * catalogue file. Each test points "storeurl" at the server and "actualvalue" at
 * com.example.notes, then opens MainActivity and polls the main looper until the background loads
 * have reached the views. Between openings or searches, edit rewrites the catalogue so the next
 * page differs, which is how changes since the last visit and between searches are produced. The
 * server is stopped after each test.
 */
package fr.brivavio.dydjyz.apprankandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/** An app's store details and its keyword ranks, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * TemporaryFolder deletes its files after each test, so edits never reach stubs/catalogue.tsv.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Path catalogue;
    StoreServer store;
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startStore() throws Exception {
        catalogue = folder.getRoot().toPath().resolve("catalogue.tsv");
        // A copy is used because edit rewrites the file, and the server reads the file again on
        // every request.
        Files.copy(Paths.get("stubs", "catalogue.tsv"), catalogue);
        store = new StoreServer(catalogue);
        // MainActivity takes the store address and the package to show from these two keys, so
        // both are committed before any MainActivity is built.
        prefs.edit().putString("storeurl", store.url()).putString("actualvalue", "com.example.notes").commit();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    void edit(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8);
        // A plain text replace changes every match, so the from string must occur only once in the
        // catalogue to change a single line.
        Files.write(catalogue, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Work finished on background threads reaches the views only when the main looper is idled.
     * Each pass runs the queued messages and then sleeps 10 ms, and the assertion fails the test
     * once 20 seconds have passed.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens MainActivity and waits until Launch has shown the details. */
    MainActivity open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.Search.getVisibility() == View.VISIBLE);
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowAndCountsChangeSinceTheLastVisit() throws Exception {
        MainActivity main = open();
        assertEquals("Quick Notes", text(main, R.id.Appname));
        assertEquals("com.example.notes", text(main, R.id.Apppackage));
        assertEquals("5 000 000+", text(main, R.id.Appdownloads));
        assertEquals("PRODUCTIVITY - RANK : 2", text(main, R.id.Appcategory));
        assertEquals("16 015 REVIEWS", text(main, R.id.Totalrating));
        // Counts get a space every three digits, so 12345 is shown as "12 345". The total, 16 015,
        // is the sum of the five star counts.
        assertEquals("12 345", text(main, R.id.cinqstarreview));
        assertEquals("420", text(main, R.id.unstarreview));
        // On the first visit no counts were saved to compare against, so the change label stays
        // transparent.
        assertEquals(0f, main.findViewById(R.id.cinqstarremember).getAlpha(), 0);
        ImageView logo = (ImageView) main.findViewById(R.id.logo);
        // The logo arrives separately from the details, so it is waited for on its own.
        waitUntil(() -> logo.getDrawable() != null);

        // Five stars go from 12345 to 12400 and four stars from 2300 to 2290, while three stars
        // stays at 800.
        edit("12345\t2300\t800", "12400\t2290\t800");
        main = open();
        TextView five = (TextView) main.findViewById(R.id.cinqstarremember);
        TextView four = (TextView) main.findViewById(R.id.quatrestarremember);
        // A rise is shown as "(+ 55)" in green, with a space after the plus, and a fall as "(-10)"
        // in red. An unchanged count stays hidden.
        assertEquals("(+ 55)", five.getText().toString());
        assertEquals(Color.GREEN, five.getCurrentTextColor());
        assertEquals(1f, five.getAlpha(), 0);
        assertEquals("(-10)", four.getText().toString());
        assertEquals(Color.RED, four.getCurrentTextColor());
        assertEquals(0f, main.findViewById(R.id.troisstarremember).getAlpha(), 0);
    }

    @Test
    public void anEmptyCountOrAFailedPageKeepsTheSavedCounts() throws Exception {
        // An empty saved count gives nothing to compare, so no change is shown and the new value
        // replaces it.
        prefs.edit().putString("com.example.notes5star", "").commit();
        MainActivity main = open();
        assertEquals(0f, main.findViewById(R.id.cinqstarremember).getAlpha(), 0);
        assertEquals("12 345", prefs.getString("com.example.notes5star", null));

        // Renaming the package makes the details request return 404, so the page fails and the
        // saved counts stay as they were.
        edit("com.example.notes\t", "com.example.gone\t");
        main = open();
        assertEquals(0f, main.findViewById(R.id.cinqstarremember).getAlpha(), 0);
        assertEquals("12 345", prefs.getString("com.example.notes5star", null));
    }

    /** Types the keywords, presses Search and waits for the last task of the chain. */
    static void search(MainActivity main, String... keywords) throws InterruptedException {
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        // Exactly four keywords are expected, and fewer would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) ((EditText) main.findViewById(fields[i])).setText(keywords[i]);
        TextView last = (TextView) main.findViewById(R.id.ranking4);
        // Clearing the last rank first gives waitUntil a change to wait for, since a repeated
        // search could show the same text again.
        last.setText("");
        main.Search.performClick();
        // Search stays disabled while the chain of tasks runs and is enabled again at its end.
        assertFalse(main.Search.isEnabled());
        waitUntil(() -> last.getText().length() > 0);
        assertTrue(main.Search.isEnabled());
    }

    @Test
    public void keywordRanksChangeBetweenSearchesAndKeywordsStay() throws Exception {
        MainActivity main = open();
        search(main, "notes", "memo", "a", "photo");
        // com.example.notes comes second for "notes" and first for "memo". For "a" its rank field
        // stays transparent, and "photo" gives "> 2".
        assertEquals("2", text(main, R.id.ranking1));
        assertEquals("1", text(main, R.id.ranking2));
        assertEquals(0f, main.findViewById(R.id.ranking3).getAlpha(), 0);
        assertEquals("> 2", text(main, R.id.ranking4));
        assertEquals(1f, main.findViewById(R.id.ranking4).getAlpha(), 0);

        // Moving "notes" out of the app's words and adding "memo" swaps the two ranks. The
        // difference from the previous search is appended, "(+ 1)" for a gain of one place and
        // "(-1)" for a loss of one.
        edit("todo tasks notes planner", "todo tasks planner memo");
        search(main, "notes", "memo", "a", "photo");
        assertEquals("1 (+ 1)", text(main, R.id.ranking1));
        assertEquals("2 (-1)", text(main, R.id.ranking2));
        assertEquals("> 2", text(main, R.id.ranking4));

        // A new MainActivity shows the keywords typed in the previous one, so they persist between
        // openings.
        main = open();
        assertEquals("notes", text(main, R.id.editText1));
        assertEquals("photo", text(main, R.id.editText4));
    }
}
