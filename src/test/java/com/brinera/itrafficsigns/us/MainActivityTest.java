/*
 * Checks the main screen under Robolectric against the bundled signs.json. The grid starts on
 * regulation signs, and the spinner lists the sign types and filters the grid. Search edits are
 * echoed in toasts, back must be pressed twice within a window to exit, and the start button hands
 * all sign lists to SignTestActivity. The field initializer builds a fresh activity for each test,
 * so no state carries between tests.
 */
package com.brinera.itrafficsigns.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the views and the options menu exist before any
     * test reads them.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Asserts that the grid shows, in order, exactly the signs of signs.json with that type. */
    private void assertGridShows(String type) throws Exception {
        JSONArray signs;
        try (InputStream in = activity.getAssets().open("signs.json")) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token.
            signs = new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getJSONArray("signs");
        }
        ListAdapter adapter = activity.gridView.getAdapter();
        // cell advances only on a type match, so grid position n must be the n-th sign of that
        // type in file order.
        int cell = 0;
        for (int i = 0; i < signs.length(); i++) {
            JSONObject sign = signs.getJSONObject(i);
            if (!sign.getString("type").equals(type)) continue;
            View view = adapter.getView(cell++, null, activity.gridView);
            assertEquals(sign.getString("name"), ((TextView) view.findViewById(R.id.sign_name)).getText());
            int image = activity.getResources().getIdentifier(sign.getString("image"), "mipmap", activity.getPackageName());
            // A mipmap name missing from the resources gives id 0 and fails here, before the
            // drawable check.
            assertNotEquals(0, image);
            ImageView imageView = view.findViewById(R.id.sign_image);
            assertEquals(image, shadowOf(imageView.getDrawable()).getCreatedFromResId());
        }
        // Requiring at least one cell stops an unknown type from passing with an empty grid; the
        // count check rules out extra cells.
        assertTrue(cell > 0);
        assertEquals(cell, adapter.getCount());
    }

    @Test
    public void startShowsTheRegulationSigns() throws Exception {
        assertGridShows("regulation");
    }

    @Test
    public void spinnerShowsTheSignsOfEachType() throws Exception {
        SpinnerAdapter labels = activity.signSpinner.getAdapter();
        assertEquals(MainActivity.signTypes.length, labels.getCount());
        for (int i = 0; i < labels.getCount(); i++) {
            // Labels map to type keys by lowercasing and turning each non-letter into an
            // underscore, e.g. "No Parking" becomes "no_parking".
            String label = labels.getItem(i).toString().toLowerCase().replaceAll("[^a-z]", "_");
            assertEquals(MainActivity.signTypes[i], label);
        }
        for (int position : new int[]{1, 9}) {
            activity.signSpinner.setSelection(position);
            // The selection callback runs through the main looper, so it is idled before the grid
            // is read.
            ShadowLooper.idleMainLooper();
            assertGridShows(MainActivity.signTypes[position]);
        }
    }

    @Test
    public void searchToastsEachChange() {
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        SearchView search = (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("st", false);
        // The toast is the fixed prefix joined directly to the query, with no space between.
        assertEquals("Query Insertedst", ShadowToast.getTextOfLatestToast());
        search.setQuery("sto", false);
        assertEquals("Query Insertedsto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.doubleBackToExitPressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Advancing 2000 ms lets the first press expire, so the second press toasts again; the
        // third comes with no time passed and finishes.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startTestSendsAllSigns() {
        activity.findViewById(R.id.start_test).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignTestActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        ArrayList<String> names = extras.getStringArrayList("names");
        assertTrue(names.size() > 30);
        assertEquals("Stop", names.get(0));
        // Lists are compared whole, so order and contents must match the activity's own fields.
        assertEquals(activity.signNames, names);
        assertEquals(activity.signTypeList, extras.getStringArrayList("types"));
        assertEquals(activity.signImages, extras.getStringArrayList("images"));
    }
}
