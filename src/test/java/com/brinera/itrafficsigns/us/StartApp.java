/*
 * The launcher class is resolved from the manifest rather than named, then cast to MainActivity,
 * so the run fails if the manifest launches some other class. Cells are built fresh from the
 * adapter to print each sign's name and image resource name, and the whole decor view is then
 * rendered. NATIVE graphics mode makes drawing produce real pixels instead of an empty bitmap.
 */
package com.brinera.itrafficsigns.us;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Opens the manifest's launcher activity under
 * Robolectric, prints what its screen shows and draws it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Launched " + launcher.getSimpleName() + ": " + activity.getTitle());
        System.out.println("Category: " + activity.signSpinner.getSelectedItem());
        GridView grid = activity.gridView;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // getResourceName throws if a cell's image id is 0, so a missing mipmap stops the run
            // here.
            int image = shadowOf(((ImageView) cell.findViewById(R.id.sign_image)).getDrawable()).getCreatedFromResId();
            System.out.println("  " + ((TextView) cell.findViewById(R.id.sign_name)).getText()
                    + "  [" + activity.getResources().getResourceName(image) + "]");
        }
        System.out.println("Button: " + ((TextView) activity.findViewById(R.id.start_test)).getText());

        View screen = activity.getWindow().getDecorView();
        // The width and height come from the layout pass done by setup(); createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist; PNG is
        // lossless and ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/main-screen.png");
    }
}
