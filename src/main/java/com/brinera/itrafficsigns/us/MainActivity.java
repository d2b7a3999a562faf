/*
 * Reads the sign list from the signs.json asset into three parallel lists, lets the spinner filter
 * them by category into the grid, and opens SignTestActivity with the full lists. onCreate fills
 * the lists first, and then wires the spinner, the grid and the start button, so every listener
 * sees the loaded data. showSignsOfType rebuilds the grid's adapter from the entries whose type
 * matches the chosen category. A back press only arms exit; a second press within 2000 ms closes
 * the activity.
 */
package com.brinera.itrafficsigns.us;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import common.BaseActivity;
import common.SignAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the traffic signs grouped by type and starts the sign test.
 */
public class MainActivity extends BaseActivity {

    /**
     * Parallel lists: index i in each list describes the same sign, in file order, so they must
     * stay the same length for showSignsOfType's loop.
     */
    public final ArrayList<String> signNames = new ArrayList<>();
    public final ArrayList<String> signTypeList = new ArrayList<>();
    public final ArrayList<String> signImages = new ArrayList<>();
    public GridView gridView;
    public Spinner signSpinner;
    public static int currentSignIndex = 0;
    public SignAdapter signAdapter;

    /**
     * showSignsOfType indexes this array with the spinner position, so position 0 selects
     * "regulation", 1 selects "warning", and so on; a position of 10 or more would throw.
     */
    public static final String[] signTypes = {
            "regulation",
            "warning",
            "school",
            "guide",
            "recreation",
            "toll_road",
            "old_signs",
            "non_compliant_mutcd",
            "shapes",
            "colors"
    };

    /**
     * Set by the first back press and cleared 2000 ms later; only a press while it is set closes
     * the activity.
     */
    public boolean exitPending = false;


    /**
     * Shows only traffic signs filtered by the specified {@code type}.
     * Extracts matching traffic signs from {@link #signNames} and updates the {@link GridView}.
     *
     * @param activity the activity whose signs are filtered
     * @param type     the category of traffic signs to display
     */
    public static void showSignsOfType(MainActivity activity, int type) {
        // Matching is exact and case-sensitive; for example, type 1 keeps only entries whose type
        // string is exactly "warning".
        String filter = signTypes[type];
        ArrayList<String> filteredNames = new ArrayList<>();
        ArrayList<String> filteredImages = new ArrayList<>();
        for (int i = 0; i < activity.signNames.size(); i++) {
            if (activity.signTypeList.get(i).equals(filter)) {
                filteredNames.add(activity.signNames.get(i));
                filteredImages.add(activity.signImages.get(i));
            }
        }
        // A fresh adapter is built for each selection, so the grid shows only the filtered arrays
        // and not the full lists.
        activity.signAdapter = new SignAdapter(
                activity,
                filteredNames.toArray(new String[0]),
                filteredImages.toArray(new String[0])
        );
        activity.gridView.setAdapter(activity.signAdapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Lines are joined without newlines, which JSON does not need; if reading fails, whatever
        // was read so far is parsed and the JSONException catch leaves the lists short or empty.
        StringBuilder jsonString = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open("signs.json")));
            String line;
            while ((line = br.readLine()) != null) {
                jsonString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // br stays null when opening the asset itself threw, so there is nothing to close.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Parse the JSON string
        try {
            // Expects an object with a "signs" array whose entries each have string fields name,
            // type and image; a missing field throws out of the loop, keeping only the entries
            // added before it.
            JSONObject json = new JSONObject(jsonString.toString());
            JSONArray signs = json.getJSONArray("signs");
            for (int i = 0; i < signs.length(); i++) {
                JSONObject sign = signs.getJSONObject(i);
                String signName = sign.getString("name");
                String signType = sign.getString("type");
                String signImage = sign.getString("image");
                signNames.add(signName);
                signTypeList.add(signType);
                signImages.add(signImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gridView = findViewById(R.id.grid);
        signSpinner = findViewById(R.id.spinner_signs);

        Button btnStart = findViewById(R.id.start_test);
        // The test always receives the full lists, not the category currently shown in the grid.
        btnStart.setOnClickListener(v -> {

            Intent intent = new Intent(MainActivity.this, SignTestActivity.class);
            Bundle extras = new Bundle();
            extras.putStringArrayList("names", signNames);
            extras.putStringArrayList("types", signTypeList);
            extras.putStringArrayList("images", signImages);
            intent.putExtras(extras);

            startActivity(intent);
        });


        // Android normally also reports the initial spinner selection, which fills the grid
        // without any user action.
        signSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                showSignsOfType(MainActivity.this, position);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }


        });


        setupLayout();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, which re-attaches the search listener.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Relies on the menu already holding an item with id action_search whose action view is a
        // SearchView; otherwise findItem gives null or the cast fails.
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, so each change shows a new toast with the current text.
                Toast.makeText(getApplicationContext(), "Query Inserted" + newText, Toast.LENGTH_SHORT).show();

                return true;
            }

        });

        return true;
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            // The message is looked up by resource name at run time; getIdentifier returns 0 when
            // no such string exists, and getString(0) then throws.
            String message = getResources().getString(
                    getResources().getIdentifier(
                            "doubleBackToExitPressed",
                            "string",
                            getPackageName()));

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            // Handler() binds to the current thread's looper, here the main thread, so the reset
            // runs on the UI thread after 2000 ms.
            new Handler().postDelayed(() -> exitPending = false, 2000);
        }
    }


}
