/*
 * Runs in a fixed order: build and resume the launcher activity, idle the main looper, fire the
 * newest TextToSpeech instance's init listener with SUCCESS by hand, idle again, and only then
 * print. Because of this order, the output shows the screen as it is after engine setup. The view
 * tree is printed depth-first by the recursive print helper. The menu is filled by asking the
 * activity to build its options panel into a fake menu.
 */
package com.calsavo.texttovoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The README's start command (not part of the test run): launches the activity that the
 * manifest's MAIN/LAUNCHER intent names under Robolectric, lets Robolectric's engine answer
 * en_US, and prints the screen, its action bar and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives null when the manifest has no launcher activity, and the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric's engine answers LANG_COUNTRY_AVAILABLE for en_US only when the variant differs.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "engine"));
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + main.getName() + ", action bar shown: " + activity.getActionBar().isShowing()
                + ", title: \"" + activity.getActionBar().getTitle() + "\"");
        print(activity.findViewById(android.R.id.content), "");
        Menu menu = new RoboMenu(activity);
        // Passing FEATURE_OPTIONS_PANEL makes the activity create its options menu into the fake
        // menu without showing any UI.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view, String indent) {
        // An id that is not defined in resources, such as one made at runtime, would make
        // getResourceEntryName throw.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
