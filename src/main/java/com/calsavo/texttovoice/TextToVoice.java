/*
 * Lets the user type text and hear it spoken by the Android TextToSpeech engine in a locale chosen
 * from a spinner, and can also write that speech to a .wav file. onCreate builds the views, the
 * pitch and speed sliders and the storage folder, then starts a task that creates a first engine;
 * that engine's onInit lists the locales it supports and binds them to the spinner. Each speak
 * request launches the engine's voice-data check, and on a pass onActivityResult creates a new
 * engine whose onInit sets the locale at index pos and calls speak. speak applies the stored pitch
 * and speed, queues the text and, if the save dialog set saveasaudio, also synthesizes the text to
 * a file and clears the flag.
 */
package com.calsavo.texttovoice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own spinner listener, so each spinner choice reaches onItemSelected and updates pos.
 */
public class TextToVoice extends SherlockActivity implements AdapterView.OnItemSelectedListener 
{

	/**
	 * Built once when the class loads from the external storage root; onCreate creates the folder
	 * if it is missing, and saved audio files are written into it.
	 */
	public static final String DEFAULT_STORAGE_LOCATION = Environment
            .getExternalStorageDirectory()
            + "/com.speecher";
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the voice-data check result.
     */
    private static int TTS_DATA_CHECK = 1 ;
    Spinner spinner ;
    EditText editText;
    Button buttonSpeak;
    SeekBar seekPitch, seekSpeed;
    /**
     * Filled in step with localeCountryList in onInit, so spinner row i names the locale at
     * localeList index i.
     */
    ArrayList<Locale> localeList = new ArrayList<Locale>() ;
    Locale[] locales = Locale.getAvailableLocales();
    List<String> localeCountryList = new ArrayList<String>();
    Locale locale ;
    TextToSpeech tts ;
    
    int result = 0 ;
    private ArrayAdapter<String> myAdapter;
    /**
     * Spinner index used as an index into localeList when an engine initialises; it stays 0 until
     * the user picks an item.
     */
    int pos ;    
    /**
     * Set by the save dialog's OK button and cleared by speak, so only the next spoken request
     * also writes a file.
     */
    boolean saveasaudio = false ;
    String AudioFileName ;
    File appTmpPath ;
    String wakeUpText = "" ;
    String exStoragePath ;
    
    static int MAX_SPEECH_INPUT_LENGTH = 0 ;
    private boolean isInitTTS ;
    int progPitch , progSpeed ;
    LinearLayout linear ;
    /**
     * Kept in fields because every speak request builds a new engine, and speak reapplies them to
     * it. The slider default of 10 maps to 1.1 once the pitch and speed dialog is confirmed.
     */
    float ttsPitchRate = 1.0f, ttsSpeedRate = 1.0f ;
    AdView adView ;
    private void initTextToSpeech() 
    {
        // Nothing is spoken here; speaking starts only when the check result reaches
        // onActivityResult.
        Intent intent = new Intent(Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(intent, TTS_DATA_CHECK);
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_main_action, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
		    case R.id.action_speech:
		    	
		    	// Empty text only shows a toast, and a request made while the engine is speaking
		    	// is ignored.
		    	if(!editText.getText().toString().equals(""))
		    	{
			    	if(!tts.isSpeaking())
			    	{
			    		initTextToSpeech();
			    	}
		    	}else{
		    		Toast.makeText(getApplicationContext(), "Please write some text", Toast.LENGTH_SHORT).show();
		    	}
		    return true;
		    
		    // TextToSpeech.stop interrupts the current utterance and drops anything still queued.
		    case R.id.action_stop:
		    	if (tts!=null)
		    		tts.stop();		    			    
		    return true;
		    	
		    case R.id.action_cleartext:
		    	
		    	if(!editText.getText().toString().equals(""))
		    	{
			    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(TextToVoice.this);
		
			        // Setting Dialog Title
			        alertDialog.setTitle("Clear Text !!!");
			        
			        // Not cancelable, so only Yes or No can close the dialog.
			        alertDialog.setCancelable(false);
			        // Setting Dialog Message
			        alertDialog.setMessage("Are you sure you want to clear the text?");
		
			        // Setting Icon to Dialog
			        alertDialog.setIcon(R.drawable.ic_launcher);
		
			        // Setting Positive "Yes" Button
			        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			        {
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	// Speech is stopped before clearing, so the removed text does not go
			            	// on playing.
			            	if (tts!=null)
			            	{
			            		tts.stop();
			            	}
			            	editText.setText("");
			            }
			        });
		
			        // Setting Negative "NO" Button
			        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			                // closing the dialog
			               dialog.dismiss();
			            }
			        });
		
			        // Showing Alert Message
			        alertDialog.show();
		    	}else{
		    		Toast.makeText(getApplicationContext(), "Please write some text", Toast.LENGTH_SHORT).show();
		    	}    
		    	
		    return true;
		    
		    case R.id.action_saveasaudio:
		    	  	
		    	// The save option does nothing while the engine is speaking.
		    	if(!tts.isSpeaking())
		    	{
		    		if(!editText.getText().toString().equals(""))
		    		{
		    	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TextToVoice.this);
		    	        alertDialog.setTitle("Save as Audio File");
		    	        alertDialog.setMessage("Enter AudioFile name");
		    
		    	        final EditText input = new EditText(TextToVoice.this);
		    	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		    	                LinearLayout.LayoutParams.MATCH_PARENT,
		    	                LinearLayout.LayoutParams.MATCH_PARENT);
		    	        input.setLayoutParams(lp);
		    	        alertDialog.setView(input);
		    	        alertDialog.setIcon(R.drawable.icon_saveaudio);
		    
		    	        // Setting Positive "OK" Button
		    	        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		    	        {
		    	            public void onClick(DialogInterface dialog, int which) 
		    	            {
		    	            	String audiofileName = input.getText().toString();
		
		    	            	if(audiofileName.equals(""))
		    	            	{
		    	            		Toast.makeText(getApplicationContext(), "Please Enter Text", Toast.LENGTH_SHORT).show();	
		    	            	}else{
		    	            		// No file is written here; the name is stored and used by
		    	            		// speak on the next spoken request, as appTmpPath/name.wav.
		    	            		AudioFileName = audiofileName ;
		    	            		saveasaudio = true ;	    	            		
		    	            		
		    	            		Toast.makeText(getApplicationContext(), "File will be create on" + appTmpPath +" after speaking text", Toast.LENGTH_LONG).show();
		    	            	}
		    	            }
		    	        });
		    
		    	        // Setting Negative "Cancel" Button
		    	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		    	        {
		    	            public void onClick(DialogInterface dialog, int which) 
		    	            {
		    	               dialog.dismiss();
		    	            }
		    	        });
		                        
		    	        // Showing Alert Message
		    	        alertDialog.show();
		    		}else{
		    		Toast.makeText(getApplicationContext(), "Please write some text", Toast.LENGTH_SHORT).show();	
		    		}
		    	}
		    	
		    return true;
		    
		    case R.id.action_audiolist:
		    
		    // The engine is stopped and shut down before leaving, and finish closes this activity
		    // so RecordList takes its place.
		    if(tts.isSpeaking())
		    {
		    	tts.stop();
		    	tts.shutdown();
		    }
		    
		    Intent i = new Intent(TextToVoice.this, RecordList.class);
			startActivity(i);
			finish();	
			    	
		    return true;
		    
		    case R.id.action_setpitchspeed:
		    	
		    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    	
		    	// Snapshot of slider positions so Cancel can restore them.
		    	progPitch = seekPitch.getProgress();
				progSpeed = seekSpeed.getProgress();
		    	
		       alert.setTitle("Pitch and Speed");
		       alert.setCancelable(false);
		       
		       // The two sliders are single instances created in onCreate and reused by every
		       // dialog. A View can have only one parent, so both buttons call removeAllViews to
		       // detach them before the next dialog adds them again.
		       linear = new LinearLayout(this);
		       linear.setOrientation(LinearLayout.VERTICAL);
		       
		       TextView text = new TextView(this);
			   text.setText("Pitch");
			   text.setPadding(10, 10, 10, 10);
			   
			   TextView textSpeed = new TextView(this);
			   textSpeed.setText("Speed");
			   textSpeed.setPadding(10, 10, 10, 10);
			   
			   linear.addView(text);
			   linear.addView(seekPitch);
			   linear.addView(textSpeed);
			   linear.addView(seekSpeed);  
			   
		       alert.setView(linear);
		               
		       alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		       {			  
		        public void onClick(DialogInterface dialog, int id) 
		        {			        	
		         	// Progress 0 to 20 becomes a rate of (progress + 1) / 10, so 0 gives 0.1, 10
		         	// gives 1.1 and 20 gives 2.1.
		         	double pitch = seekPitch.getProgress() + 1;
		         	pitch = pitch / 10;
		         	tts.setPitch((float) pitch);
		         		
		         	double speed =  seekSpeed.getProgress() + 1;
		         	speed = speed / 10;
		        	tts.setSpeechRate((float) speed);

		        	// Stored so speak can reapply these rates to the new engine created for each
		        	// request.
		        	ttsPitchRate = (float) pitch ;
		        	ttsSpeedRate = (float) speed ;
		         	linear.removeAllViews();
		         	linear = null;
		        }
		       }); 
		       
		       alert.setNegativeButton("Cancel" ,new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int which) {
			         // Puts the sliders back where they were when the dialog opened, so a
			         // cancelled change is not kept for the next dialog.
			         seekPitch.setProgress(progPitch);
					 seekSpeed.setProgress(progSpeed);
					 linear.removeAllViews();
					 linear = null;
					 dialog.dismiss();
			     }
		       });
		       alert.show();     
		
		    	return true;
		    
		    case R.id.action_setting:
		    
			Intent intent = new Intent();
   		 	// Opens the system TTS settings screen by action name, in a new task.
   		 	intent.setAction("com.android.settings.TTS_SETTINGS");    		
   		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		    startActivity(intent);
   		
		   	return true;
		    
		    default:
		    return super.onOptionsItemSelected(item);
	    }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texttovoice);
        
        spinner = (Spinner) findViewById(R.id.spinner1);
    	editText = (EditText) findViewById (R.id.editTextToSpeech);
    	buttonSpeak = (Button) findViewById (R.id.buttonSpeak);
    	adView = (AdView)findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder() 
    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) 
    	.addTestDevice("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") 
    	.build(); 
    	adView.loadAd(adRequest);
    	
    	// Built in code rather than from the layout because they appear only inside the pitch and
    	// speed dialog; the range is 0 to 20, starting in the middle.
    	seekPitch = new SeekBar(this);
	    seekPitch.setMax(20);
	    
	    seekSpeed = new SeekBar(this);
	    // Pan mode shifts the window instead of resizing it when the keyboard opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    seekSpeed.setMax(20);
	   	seekPitch.setProgress(10);
	    seekSpeed.setProgress(10);
	    
	    appTmpPath = new File(DEFAULT_STORAGE_LOCATION);
	    
        // The result of mkdirs is not checked; any exception is only printed.
        if (!appTmpPath.exists()) 
        {
            try 
            {
            	appTmpPath.mkdirs();
            } catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
	            	
        ActionBar actionBar = getSupportActionBar();      
        actionBar.setTitle("");
        actionBar.show();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
    	
    	// Takes the same route as the menu's speak item but skips its empty-text and is-speaking
    	// checks.
    	buttonSpeak.setOnClickListener (new View.OnClickListener()
    	{

			@Override
			public void onClick(View v) 
			{
				initTextToSpeech();				
			}    		
    	});
    	
    	// Builds the first engine, whose onInit fills the spinner with locales.
    	new loading().execute();
    }
    
    /**
     * Shows a non-cancelable progress dialog while doInBackground constructs the engine.
     * onPostExecute runs when the constructor returns, and the engine calls onInit later, so the
     * dialog can close before the spinner is filled.
     */
    public class loading extends AsyncTask<Void, Void, Boolean>
    {
    	ProgressDialog progressDialog;
    	
    	@Override
    	protected void onPreExecute()
    	{
    		progressDialog = new ProgressDialog(TextToVoice.this);
    		progressDialog.setCancelable(false);
    		progressDialog.setMessage("Initializing ...");
    		progressDialog.show();
    	}
    		
    		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			progressDialog.dismiss();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// onInit keeps only the locales for which the engine reports LANG_COUNTRY_AVAILABLE,
			// so a locale that matches only by language is left out of the list.
			tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() 
            {
                @Override
                public void onInit(int status)
                {
                	Locale[] locales = Locale.getAvailableLocales();
                	   
                    // collect the locales the engine supports with country
                    for (Locale locale : locales)
                    {
	                    int res = 0 ;
	                
	                    // If the check throws, res stays 0, which is not LANG_COUNTRY_AVAILABLE,
	                    // so that locale is skipped.
	                    try 
	                    {
	                    	res = tts.isLanguageAvailable(locale);
	                    } catch (Exception e) {}
	                
	                    if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE){
	                    	localeList.add(locale) ;
	                    	localeCountryList.add(locale.getDisplayName());
	                    }
                    }
                   
                    // With no locale found, the user is pointed to the TTS settings, and the
                    // spinner is still bound to the empty list.
                    if(localeCountryList.size() == 0)
                    {
                    	ttsEnableDialog();
                    }
                    
                   // The adapter is built on localeCountryList itself, so spinner rows follow the
                   // same order as localeList.
                   myAdapter = new ArrayAdapter<String>(TextToVoice.this, android.R.layout.simple_spinner_item, localeCountryList);
                   myAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                   spinner.setAdapter(myAdapter);  
                   spinner.setOnItemSelectedListener(TextToVoice.this);
                }
            });
				
			// onPostExecute ignores this value and only dismisses the dialog.
			return null;
		}    	
    }
    @Override
    public void onPause() 
    {
    	// Any speech in progress is stopped when the activity leaves the foreground.
    	adView.pause();
        super.onPause();

        if(tts != null)
        {
        	tts.stop();
        }
    }

    @Override
    public void onResume() 
    {
    	super.onResume(); 	
    	adView.resume();
    }
    
    @Override
    public void onDestroy() 
    {
    	// shutdown releases the engine; it runs after stop so the engine falls silent first.
    	if (tts != null) 
    	{
    		tts.stop();
    		tts.shutdown();
    	}
    	adView.destroy();
    	super.onDestroy();
    }
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// The chosen index is only stored in pos here; it takes effect when the next engine
		// initialises in onActivityResult.
		spinner.setSelection(position);
		spinner.setSelection(position, true);
		
		String selState = (String) spinner.getSelectedItem();
		pos = position ;
		Toast.makeText(getApplicationContext(), "You Are Selected :"+ selState,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Any other result, such as missing voice data, is ignored, so nothing is spoken.
        if (requestCode == TTS_DATA_CHECK && resultCode == Engine.CHECK_VOICE_DATA_PASS) 
        {
           // A new engine is created on every speak request, and isInitTTS is set only from its
           // onInit. The previous engine is shut down first so it neither leaks nor keeps speaking.
           if (tts != null)
           	tts.shutdown();
           tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() 
           {
               @Override
               public void onInit(int status) 
               {
                   // With no listed locale there is no language to speak in, so the data
                   // installer is opened as for a failed init.
                   if (status == TextToSpeech.SUCCESS && !localeList.isEmpty()) 
                   { 
                   	isInitTTS = true ;
                   	// pos is 0 until the user picks an item.
                   	locale = localeList.get(pos);
                    tts.setLanguage(locale);
                    
                    // A result of LANG_AVAILABLE or higher (language, country or variant match)
                    // speaks; negative results (missing data or unsupported) open the data
                    // installer instead.
                    if(tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE)
                    {                 	                    	                    	
                    	speak(); 
                    }else{
                    	Intent intn = new Intent(Engine.ACTION_INSTALL_TTS_DATA);            		
                    	startActivity(intn);
                    }
                   }
                   else
                   {
                      // Reached when init fails or no locale was listed; the voice-data installer
                      // is opened.
                      Intent intn = new Intent(Engine.ACTION_INSTALL_TTS_DATA);
                      startActivity(intn);
                   }
               }
           });
        }
    }
    
    /**
     * Called only from onInit, after isInitTTS is set and the language is applied.
     */
    private void speak() 
    {
    	// Once isInitTTS is true it is never set back to false.
    	if (tts != null && isInitTTS)
    	{
    		tts.setPitch(ttsPitchRate);
    		tts.setSpeechRate(ttsSpeedRate);
        	// QUEUE_ADD adds this text after anything already queued on the engine.
        	tts.speak(editText.getText().toString(), TextToSpeech.QUEUE_ADD, null);
        	Toast.makeText(getApplicationContext(), "Speaking", Toast.LENGTH_LONG).show();	   
        	
    		if(saveasaudio)
        	{
                HashMap<String, String> myHashRender = new HashMap<String, String>();
                wakeUpText = editText.getText().toString();	                
                // The dialog name gets a .wav suffix, so "hello" becomes
                // DEFAULT_STORAGE_LOCATION/hello.wav.
                String destFileName = appTmpPath + "/"+ AudioFileName +".wav";
                // The whole text serves as the utterance id for the file synthesis.
                myHashRender.put(Engine.KEY_PARAM_UTTERANCE_ID, wakeUpText);
                tts.synthesizeToFile(editText.getText().toString(), myHashRender, destFileName);
                // Cleared so later requests only speak, until the save dialog sets the flag again.
                saveasaudio = false ;
        	}

        }
    }
    
    /**
     * Called from onInit when the engine supports no locale with a country. Its Setting button
     * opens the settings TTS screen by naming the settings component's package and class directly.
     */
    public void ttsEnableDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(TextToVoice.this);
        builder.setTitle("Alert !!!"); 
        builder.setMessage("Please Check TTS Setting in Your Device.");
        builder.setCancelable(true);
        builder.setPositiveButton("Setting",
        new DialogInterface.OnClickListener() 
        {
         public void onClick(DialogInterface dialog, int id) 
         {
                    dialog.dismiss();
                    ComponentName componentToLaunch = new ComponentName("com.android.settings",
                    "com.android.settings.TextToSpeechSettings");	                    
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(componentToLaunch);
                    // Started in a new task, apart from this activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
         }
        });

        builder.setNegativeButton(
        "Cancel",
        new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) 
         {
              dialog.dismiss();
         }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
