package common;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.brinera.itrafficsigns.us.R;

/**
 * What both screens share: the action bar with the app's icon and the search item.
 */
public class BaseActivity extends AppCompatActivity {

    /** Called last in onCreate. The icon shows where a screen turns on DISPLAY_SHOW_HOME. */
    public void setupLayout() {
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
