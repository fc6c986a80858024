/*
 * Builds kakarot under Robolectric and prints the action bar title, the text of each tab and every
 * shown non-empty text view. It then draws the window into a 480x800 bitmap and writes it out as a
 * PNG.
 */
package in.callelin.instastories;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the Android host here: builds kakarot, sets it going, prints
 * the titles and texts on its screen and saves a picture of it as target/kakarot.png (drawn when
 * Robolectric runs with -Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so onCreate has added the
        // tabs before the bar is read.
        kakarot activity = Robolectric.buildActivity(kakarot.class).setup().get();
        ActionBar bar = activity.getActionBar();
        System.out.println("Title: " + bar.getTitle());
        for (int t = 0; t < bar.getTabCount(); t++) {
            System.out.println("Tab: " + bar.getTabAt(t).getText());
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // Measuring and laying out at exactly the bitmap's 480x800 is needed because a view that
        // was never laid out has zero width and height, and draw would paint nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path resolves against the working directory, so target/ must already exist
        // there; otherwise FileOutputStream throws FileNotFoundException. The try-with-resources
        // block closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/kakarot.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/kakarot.png");
    }

    /**
     * Walks the tree depth first, printing a view's text before visiting its children. isShown()
     * also skips a text view whose ancestor is hidden.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
