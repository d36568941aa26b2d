/*
 * Turns a poll response into a single-choice dialog, but only when the poll's id is newer than the
 * one stored under "lastPoll" in default shared preferences. Picking an item stores its index
 * through setSelection. The Vote button is rewired after show() to CustomListener, which calls
 * sendAnswer to post the chosen answer's value. Only a successful vote saves the poll id, so the
 * same poll is not offered again. questionId, answerIndex, answersValues and dialog are shared
 * state set in onSuccess and read later by the button handlers, so onSuccess must run first.
 */
package ai.mobile.recipes.REST.handlers;

import ai.mobile.recipes.App;
import ai.mobile.recipes.Constants;
import ai.mobile.recipes.MainActivity;
import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollHandler extends TextHttpResponseHandler {

	/**
	 * Index into answersValues picked in the dialog; -1 means nothing is chosen yet, which
	 * sendAnswer treats as no answer.
	 */
	int answerIndex = -1;
	/**
	 * Id of the poll being shown; it is sent with the vote and saved as lastPoll after a
	 * successful one.
	 */
	int questionId = -1;
	
	Context context;
	AlertDialog dialog;
	/**
	 * Parallel containers filled in onSuccess: position i holds the shown text here and, in
	 * answersValues, the value sent to the server for the same answer.
	 */
	CharSequence[] answersTexts;
	ArrayList<String> answersValues;
	
	public PollHandler( Context ctx ) {
		this.context = ctx;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.e( App.TAG, throwable.toString() );
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		
		JSONObject poll;
		
		try {
			
			poll = new JSONObject( responseString );
			
			// A response carrying a "code" key is taken as the no-poll case, and nothing is shown.
			if( poll.has("code") ) {
				
				Log.i( App.TAG, "No poll detected" );
			
			} else {

				JSONArray answers = poll.getJSONArray("answers");
				questionId = poll.getInt("id");
				
				// The poll is shown only if its id exceeds the stored lastPoll, which defaults to
				// -1. For example, a stored 4 with id 5 shows it, id 4 is skipped, and a fresh
				// install shows any id of 0 or more.
				if( PreferenceManager.getDefaultSharedPreferences( context ).getInt("lastPoll", -1) < questionId ) {
				
					answersTexts = new String[answers.length()];
					
					answersValues = new ArrayList<String>();
					
					for( int i = 0; i < answers.length(); i++ ) {
						answersTexts[i] = answers.getJSONObject(i).getString("text");
						answersValues.add( answers.getJSONObject(i).getString("value") );
					}
					
					// The single-choice list starts with check index -1, so no item is selected,
					// matching answerIndex's starting value. The Vote button gets a null listener
					// here because its real one is attached after show().
					dialog = new AlertDialog.Builder( context )
								.setTitle( context.getString( R.string.poll ) + ": " + poll.getString("question") )
								.setSingleChoiceItems( answersTexts, -1, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setSelection(which);							
									}
									
								})
								.setPositiveButton( context.getString( R.string.vote ), null )
								.setNegativeButton( context.getString( R.string.cancel ), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										trackAnalytics( Constants.TRACK_CATEGORY_INTERACTION, Constants.TRACK_ACTION_VOTE, Constants.TRACK_LABEL_VOTE_CANCEL, 1L );
	                                    dialog.dismiss();
	                                }
	                            })
	                            .setNeutralButton( context.getString(R.string.action_settings), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										trackAnalytics( Constants.TRACK_CATEGORY_NAVIGATION, Constants.TRACK_ACTION_VOTE, Constants.TRACK_LABEL_VOTE_OPEN_SETTINGS, 1L );
										goSettings();
									}
									
								} )
	                            .show();
					
					// getButton returns the button only once the dialog is shown, so the listener
					// is set here. Replacing it bypasses the builder's auto-dismiss, which keeps
					// the dialog open when no answer is picked or the vote fails.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CustomListener(dialog));
				
				} else {
					
					Log.i( App.TAG, "User already voted for this question" );
					
				}
			}
		} catch (JSONException e) {
			// A missing field such as answers, id, question, text or value ends up here, and no
			// dialog is shown.
			e.printStackTrace();
		}
	}

	public void setSelection( int index ) {
		
		answerIndex = index;
		
	}
	
	public void sendAnswer() {

		// With no selection, a toast asks the user to pick an answer and nothing is sent.
		if( answerIndex != -1 ) {

			RequestParams params = new RequestParams();
			params.put( "question_id", questionId );
			// The server receives the answer's value, not its displayed text.
			params.put( "answer_value", answersValues.get(answerIndex) );
			RestClient.votePoll(context, params, new TextHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

					Log.e( App.TAG, throwable.toString() );
					Toast.makeText(context, context.getString(R.string.poll_error), Toast.LENGTH_LONG ).show();
					
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {

					Toast.makeText(context, context.getString(R.string.poll_thank_you), Toast.LENGTH_LONG ).show();
					// The dialog closes and lastPoll is written only after the server accepts the
					// vote. A failed vote leaves the dialog open, and the poll stays eligible next
					// time. commit writes the preference synchronously.
					dialog.dismiss();
					SharedPreferences.Editor sharedPrefs = PreferenceManager.getDefaultSharedPreferences( context ).edit();
					sharedPrefs.putInt("lastPoll", questionId);
					sharedPrefs.commit();
					
				}
			} );
		
		} else {

			Toast.makeText(context, context.getString(R.string.poll_please_pick_an_answer), Toast.LENGTH_LONG ).show();

		}
		
	}

	public void goSettings() {
		
		// Requires context to be a MainActivity, and dialog to have been created by onSuccess.
		MainActivity mainA = (MainActivity)context;
    	dialog.dismiss();
    	mainA.goSettings();
		
	}
	
	public void trackAnalytics( String category, String action, String label, long value ) {
    	
		// Requires context to be an Activity whose application is an App.
		App app = ((App)((Activity) this.context).getApplication());
    	
    }

	/**
	 * Click handler for the Vote button: it records the vote event, then leaves it to sendAnswer
	 * to decide whether to post or prompt.
	 */
	class CustomListener implements View.OnClickListener {
	    private final Dialog dialog;
	    public CustomListener(Dialog dialog) {
	        this.dialog = dialog;
	    }
	    @Override
	    public void onClick(View v) {
	    	trackAnalytics( Constants.TRACK_CATEGORY_INTERACTION, Constants.TRACK_ACTION_VOTE, Constants.TRACK_LABEL_VOTE, 1L );
	        sendAnswer();
	    }
	}
	
}
