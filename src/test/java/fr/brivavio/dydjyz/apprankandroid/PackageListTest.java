/*
 * Robolectric tests that drive Index and Add_Activity through their views and check the default
 * shared preferences that both use. The helpers read an Index's list adapter and the next intent
 * an activity started. The tests cover what Add_Activity stores: each entry joins "listpackages"
 * with a single ';', and the intent it starts opens Index.
 */
package fr.brivavio.dydjyz.apprankandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of followed packages (Index) and adding one (Add_Activity). */
@RunWith(RobolectricTestRunner.class)
public class PackageListTest {
    /**
     * The same default preferences that Index and Add_Activity open, so values committed here are
     * the ones they read.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static ListView list(Activity index) {
        return (ListView) index.findViewById(R.id.listView);
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following one, or null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types text into Add_Activity, presses its button and returns what it started, or null. */
    Intent add(String text) {
        // setup runs create, start and resume, so the screen is ready to take text and clicks.
        Add_Activity add = Robolectric.buildActivity(Add_Activity.class).setup().get();
        ((EditText) add.findViewById(R.id.editText)).setText(text);
        add.findViewById(R.id.button).performClick();
        return next(add);
    }

    @Test
    public void indexListsSavedPackagesAndOpensTheChosenOne() {
        prefs.edit().putString("listpackages", "com.a;com.b").commit();
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        ListView list = list(index);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.a", list.getAdapter().getItem(0));
        assertEquals("com.b", list.getAdapter().getItem(1));

        // Position 1 is the second row, "com.b". A null view is accepted because Index's listener
        // only uses the position.
        list.performItemClick(null, 1, 1);
        assertEquals("com.b", prefs.getString("actualvalue", null));
        assertEquals(MainActivity.class.getName(), next(index).getComponent().getClassName());
    }

    @Test
    public void indexWithNothingSavedListsNothingAndItsButtonOpensAdd() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        // With nothing saved, the "-1" default applies, and Index turns it into an empty array.
        assertEquals(0, list(index).getAdapter().getCount());

        index.findViewById(R.id.add).performClick();
        assertEquals(Add_Activity.class.getName(), next(index).getComponent().getClassName());
    }

    @Test
    public void addAppendsWithOneSeparatorAndIndexListsIt() {
        Intent opened = add("com.first");
        assertEquals("com.first", prefs.getString("listpackages", null));
        assertEquals(Index.class.getName(), opened.getComponent().getClassName());
        // The intent Add_Activity returned is used to start Index, which must already list the new
        // entry.
        Index index = Robolectric.buildActivity(Index.class, opened).setup().get();
        assertEquals("com.first", list(index).getAdapter().getItem(0));

        add("com.second");
        assertEquals("com.first;com.second", prefs.getString("listpackages", null));

        // A trailing ';' already present does not lead to a doubled separator: "a;b;" plus "com.c"
        // gives "a;b;com.c".
        prefs.edit().putString("listpackages", "a;b;").commit();
        add("com.c");
        assertEquals("a;b;com.c", prefs.getString("listpackages", null));

        // Back from Index to the same screen, the next entry joins the list saved since.
        Add_Activity same = Robolectric.buildActivity(Add_Activity.class).setup().get();
        // One instance takes two entries in turn. Each click must add to the list the previous
        // click saved, not to a copy read when the screen was created.
        for (String text : new String[] {"com.d", "com.e"}) {
            ((EditText) same.findViewById(R.id.editText)).setText(text);
            same.findViewById(R.id.button).performClick();
        }
        assertEquals("a;b;com.c;com.d;com.e", prefs.getString("listpackages", null));
    }

    @Test
    public void addIgnoresTextShorterThanTwoCharacters() {
        prefs.edit().putString("listpackages", "com.a").commit();
        // A one-character entry starts nothing, and the saved list stays as it was.
        assertNull(add("x"));
        assertEquals("com.a", prefs.getString("listpackages", null));
    }
}
