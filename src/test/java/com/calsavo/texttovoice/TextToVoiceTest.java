/*
 * Drives TextToVoice and RecordList under Robolectric, one feature per test, by clicking menu
 * items and buttons, answering dialogs and firing the engine callbacks by hand. Each test starts
 * with launch, which registers the engine's locales, runs the lifecycle and inits the first
 * engine. Every speak request then goes through answerVoiceCheck, which answers the voice-data
 * check and inits the new engine the activity creates. AsyncTasks run inline and the main looper
 * is idled after each action, so results can be asserted right after the call that caused them.
 */
package com.calsavo.texttovoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextToVoiceTest {
    // The shadow engine answers LANG_COUNTRY_AVAILABLE for en_US only when the registered variant differs.
    private static final Locale ENGINE_EN_US = new Locale("en", "US", "engine");

    /**
     * Set by launch, so every test must call launch before anything else.
     */
    private ActivityController<TextToVoice> controller;
    private TextToVoice activity;

    @Before
    public void runLoadingInline() {
        // Runs AsyncTask work on the calling thread, so the activity's loading finishes inside
        // setup; this has to be in place before launch.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Calling it with no locales leaves the shadow engine reporting none, which is the case
     * engineWithoutLocalesOffersTtsSettings covers.
     */
    private void launch(Locale... engineLocales) {
        for (Locale locale : engineLocales) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
        }
        controller = Robolectric.buildActivity(TextToVoice.class).setup();
        activity = controller.get();
        // Fires init on the engine created during setup; the idle that follows delivers whatever
        // that posts.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void setText(String text) {
        ((EditText) activity.findViewById(R.id.editTextToSpeech)).setText(text);
    }

    private String text() {
        return ((EditText) activity.findViewById(R.id.editTextToSpeech)).getText().toString();
    }

    /**
     * getButton is only non-null once the dialog has been shown.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes the intent from the queue and gives null when none is left,
     * which makes this throw.
     */
    private String nextAction() {
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    /** Plays the voice-data check that a speak request starts, then the new engine's init. */
    private TextToSpeech answerVoiceCheck(int initStatus) {
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // The assertion above fails if the speak request did not start the check first.
        shadowOf(activity).receiveResult(check, Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // Read only after the result is delivered, because handling it replaces the engine.
        TextToSpeech tts = activity.tts;
        shadowOf(tts).getOnInitListener().onInit(initStatus);
        return tts;
    }

    private TextToSpeech speak(String text) {
        setText(text);
        activity.findViewById(R.id.buttonSpeak).performClick();
        return answerVoiceCheck(TextToSpeech.SUCCESS);
    }

    @Test
    public void launchListsOnlyLocalesTheEngineHasWithCountry() {
        // French is registered with no country, so "French (France)" must stay out of the list
        // below.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        launch(ENGINE_EN_US);

        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Initializing ...", shadowOf(loading).getMessage());
        // Already dismissed, because loading ran inline during setup.
        assertFalse(loading.isShowing());
        assertEquals("", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
        Spinner spinner = activity.spinner;
        assertTrue(activity.localeCountryList.contains("English (United States)"));
        assertFalse(activity.localeCountryList.contains("French (France)"));
        // The spinner is backed by localeCountryList, so the two counts match.
        assertEquals(activity.localeCountryList.size(), spinner.getCount());
    }

    @Test
    public void engineWithoutLocalesOffersTtsSettings() {
        launch();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert !!!", shadowOf(alert).getTitle());
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.android.settings.TextToSpeechSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Even with no locales, a speak request still ends at the data installer.
        speak("hello");
        assertEquals(Engine.ACTION_INSTALL_TTS_DATA, nextAction());
    }

    @Test
    public void pickedLanguageIsUsedByTheNextSpeech() {
        launch(ENGINE_EN_US);
        Spinner spinner = activity.spinner;
        int last = spinner.getCount() - 1;
        // A count above one means picking the last row really changes the language from the first
        // one.
        assertTrue(last > 0);

        spinner.setSelection(last);
        idle();
        assertEquals("You Are Selected :" + spinner.getItemAtPosition(last), ShadowToast.getTextOfLatestToast());
        TextToSpeech tts = speak("hello");
        assertEquals(spinner.getItemAtPosition(last), shadowOf(tts).getCurrentLanguage().getDisplayName());
    }

    @Test
    public void speakButtonSpeaksAfterTheVoiceCheck() {
        launch(ENGINE_EN_US);
        TextToSpeech loadingEngine = activity.tts;

        TextToSpeech tts = speak("hello");
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        // Queued with QUEUE_ADD, and the engine from launch is shut down once the new one exists.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        assertEquals("Speaking", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(loadingEngine).isShutdown());
        speak("again");
        // Each speak request shuts down the engine from the previous one.
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void speakMenuRefusesEmptyText() {
        launch(ENGINE_EN_US);

        menu(R.id.action_speech);
        assertEquals("Please write some text", ShadowToast.getTextOfLatestToast());
        // Empty text starts no voice check.
        assertNull(shadowOf(activity).getNextStartedActivity());
        setText("hi");
        menu(R.id.action_speech);
        assertEquals("hi", shadowOf(answerVoiceCheck(TextToSpeech.SUCCESS)).getLastSpokenText());
    }

    @Test
    public void failedInitOrMissingLanguageOpensTheInstaller() {
        launch(ENGINE_EN_US);
        setText("hello");

        activity.findViewById(R.id.buttonSpeak).performClick();
        answerVoiceCheck(TextToSpeech.ERROR);
        assertEquals(Engine.ACTION_INSTALL_TTS_DATA, nextAction());

        // Clearing the registered locales makes the next engine find the language missing, so
        // nothing is spoken.
        ShadowTextToSpeech.reset();
        activity.findViewById(R.id.buttonSpeak).performClick();
        assertNull(shadowOf(answerVoiceCheck(TextToSpeech.SUCCESS)).getLastSpokenText());
        assertEquals(Engine.ACTION_INSTALL_TTS_DATA, nextAction());
    }

    @Test
    public void stopMenuStopsSpeech() {
        launch(ENGINE_EN_US);
        TextToSpeech tts = speak("hello");

        menu(R.id.action_stop);
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void clearTextAsksFirst() {
        launch(ENGINE_EN_US);
        // With empty text the menu only shows a toast and no dialog.
        menu(R.id.action_cleartext);
        assertEquals("Please write some text", ShadowToast.getTextOfLatestToast());
        setText("keep");

        menu(R.id.action_cleartext);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear Text !!!", shadowOf(confirm).getTitle());
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("keep", text());
        menu(R.id.action_cleartext);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text());
    }

    @Test
    public void saveAsAudioWritesTheNextSpeechOnce() throws Exception {
        launch(ENGINE_EN_US);
        setText("hello");

        menu(R.id.action_saveasaudio);
        // OK with the name field left empty is refused.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_saveasaudio);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("notes");
        click(ask, AlertDialog.BUTTON_POSITIVE);

        File wav = new File(TextToVoice.DEFAULT_STORAGE_LOCATION, "notes.wav");
        assertEquals(wav, shadowOf(speak("hello")).getLastSynthesizeToFile());
        // The shadow writes the spoken text into the file, so it is compared after trimming.
        assertEquals("hello", new String(Files.readAllBytes(wav.toPath())).trim());
        // The file name is used once: the next speech writes no file.
        assertNull(shadowOf(speak("again")).getLastSynthesizeToFile());
    }

    @Test
    public void pitchAndSpeedOkAppliesToLaterSpeechAndCancelRestores() {
        launch(ENGINE_EN_US);
        menu(R.id.action_setpitchspeed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout bars = (LinearLayout) shadowOf(dialog).getView();
        SeekBar pitch = (SeekBar) bars.getChildAt(1);
        // The seek bars are the second and fourth children of the dialog's layout.
        SeekBar speed = (SeekBar) bars.getChildAt(3);

        pitch.setProgress(0);
        speed.setProgress(20);
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Cancel puts both bars back to 10, undoing the moves made while the dialog was open.
        assertEquals(10, pitch.getProgress());
        assertEquals(10, speed.getProgress());

        menu(R.id.action_setpitchspeed);
        pitch.setProgress(0);
        speed.setProgress(14);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Progress p gives (p + 1) / 10; the engine keeps it as a percentage.
        Bundle params = ReflectionHelpers.getField(speak("hello"), "mParams");
        // Pitch progress 0 gives (0 + 1) / 10 = 0.1, kept as 10; speed progress 14 gives 1.5, kept
        // as 150.
        assertEquals(10, params.getInt(Engine.KEY_PARAM_PITCH));
        assertEquals(150, params.getInt(Engine.KEY_PARAM_RATE));
    }

    @Test
    public void settingsMenuOpensTtsSettings() {
        launch(ENGINE_EN_US);

        menu(R.id.action_setting);
        assertEquals("com.android.settings.TTS_SETTINGS", nextAction());
    }

    @Test
    public void audioListPlaysTheTappedFileAndBackReturns() throws Exception {
        launch(ENGINE_EN_US);
        File wav = new File(TextToVoice.DEFAULT_STORAGE_LOCATION, "list.wav");
        Files.write(wav.toPath(), new byte[] {1});
        // Registers a 1000 ms duration with no preparation delay, so prepare succeeds in the
        // shadow and start leaves the player playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        menu(R.id.action_audiolist);
        // Opening the list finishes TextToVoice, which is why Back in RecordList starts it again.
        assertTrue(activity.isFinishing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        RecordList list = Robolectric.buildActivity(RecordList.class, open).setup().get();
        ListView files = list.getListView();
        // The row is found by name because the sorted list may also hold other .wav files left in
        // the folder.
        int row = list.fileNames.indexOf("list.wav");
        shadowOf(files).performItemClick(row);
        assertTrue(list.mediaPlayer.isPlaying());

        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(TextToVoice.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingStopsSpeechAndClosingShutsTheEngineDown() {
        launch(ENGINE_EN_US);
        TextToSpeech tts = activity.tts;

        controller.pause();
        // Pausing only stops speech; the engine is shut down only on destroy.
        assertTrue(shadowOf(tts).isStopped());
        controller.stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
