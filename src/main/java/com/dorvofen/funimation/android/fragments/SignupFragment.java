/*
 * Collects the sign-up form (username, e-mail, two password fields and a date of birth chosen from
 * a picker), checks it locally, then runs the registration on loader 0 through SignupLoader.
 * attemptJoin validates the form and checks the network, and attemptRegistration shows a
 * non-cancelable progress dialog and restarts the loader. The loader reads the form in
 * onCreateLoader and calls the API off the main thread. onLoadFinished removes the progress
 * dialog, then either shows the server's error messages or records success and finishes the
 * activity with RESULT_OK. The chosen date lives in mYear, mMonth and mDay, which setDate fills
 * and the loader reads.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.SignupResult;
import com.dorvofen.funimation.android.util.ClickSpan;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.text.DateFormatSymbols;

public class SignupFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<SignupResult> {
    private static final String TAG = "SignupFragment";
    
    private static final String DIALOG_TAG = "dialog";
    private static final int DIALOG_CREATE = 0;
    private static final int DIALOG_DATE_PICKER = 1;
    
    private EditText mEditTextEmail;
    private EditText mEditTextUsername;
    private EditText mEditTextPassword;
    private EditText mEditTextPassword2;
    private EditText mEditTextDOB;
    
    private LinearLayout mLinearLayoutErrors;
    private TextView mTextViewError;
    private Button mButtonJoin;
    private TextView mTextViewLegal;
    
    /**
     * A value of -1 in these fields means no date has been chosen yet, and showDialog checks mYear
     * for this. mMonth is zero-based, as DateFormatSymbols uses it, and is converted to one-based
     * only in onCreateLoader.
     */
    protected int         mYear = -1;
	protected int         mMonth = -1;
	protected int         mDay = -1;
	
	/**
	 * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
	 * hideDialog uses it to run the dialog removal after the current callback returns.
	 */
	private final Handler mHandler = new Handler();
    
    public SignupFragment() {
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup, container, false);
        
        mEditTextUsername = (EditText)v.findViewById(R.id.editTextUsername);
        mEditTextEmail = (EditText)v.findViewById(R.id.editTextEmail);
        mEditTextPassword = (EditText)v.findViewById(R.id.editTextPassword);
        mEditTextPassword2 = (EditText)v.findViewById(R.id.editTextPassword2);
        mEditTextDOB = (EditText)v.findViewById(R.id.editTextDOB);
        mButtonJoin = (Button)v.findViewById(R.id.buttonJoin);
        
        // The typeface and the masking are set in code so both password fields show dots and use
        // the default font.
        mEditTextPassword.setTypeface(Typeface.DEFAULT);
        mEditTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEditTextPassword2.setTypeface(Typeface.DEFAULT);
        mEditTextPassword2.setTransformationMethod(new PasswordTransformationMethod());
        
        mLinearLayoutErrors = (LinearLayout)v.findViewById(R.id.linearLayoutSignupError);
        mTextViewError = (TextView)v.findViewById(R.id.textViewSignupError);
        
        mButtonJoin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                attemptJoin();
            }
        });
        
        // The date of birth is chosen through the picker dialog rather than typed; tapping the
        // field opens it.
        mEditTextDOB.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_DATE_PICKER);
            }
        });
        
        // Turn the legal text into hyperlinks
        mTextViewLegal = (TextView)v.findViewById(R.id.textViewLegal);
        // Each clickified phrase opens WebActivity with the page address taken from a string
        // resource and a title extra.
        ClickSpan.clickify(mTextViewLegal, "Terms of Use", new ClickSpan.OnClickListener() {
            
            @Override
            public void onClick() {
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("url", getString(R.string.url_tos));
                i.putExtra("title", "Terms of Use");
                startActivity(i);
            }
        });
        ClickSpan.clickify(mTextViewLegal, "Privacy Policy", new ClickSpan.OnClickListener() {
            
            @Override
            public void onClick() {
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("url", getString(R.string.url_privacy));
                i.putExtra("title", "Privacy Policy");
                startActivity(i);
            }
        });
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Retaining the instance keeps mYear, mMonth and mDay across configuration changes; they
        // are not written to any Bundle.
        setRetainInstance(true);
        
        // if a signup loader already exists, reconnect to it
        LoaderManager lm = getLoaderManager();
        // Only an existing loader is reattached: initLoader then reuses it, and its onStartLoading
        // hands back a cached result instead of signing up again. Without the null check, creating
        // the fragment would start a sign-up with an empty form.
        Loader<Object> loader = lm.getLoader(0);
        if (loader != null) {
            lm.initLoader(0, null, this);
        }
    }
    
    private void updateDisplay() {
		// getMonths is indexed from 0, so mMonth 0 gives the first month; setDate(1990, 0, 5) in
		// an English locale makes the field read "January 5, 1990". Setting the text also clears
		// the required-field error left by validation.
		String month = new DateFormatSymbols().getMonths()[mMonth];
		int day = mDay;
		int year = mYear;

		mEditTextDOB.setText(month + " " + day + ", " + year);
		mEditTextDOB.setError(null);
	}
    
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;

		updateDisplay();
	}
    
    private Boolean validateUserInput() {
        Log.d(TAG, "validateUserInput");
        boolean retVal = true;

        // The non-short-circuit &= runs every check, so each empty field gets its own error marker
        // even after an earlier one failed.
        retVal &= showFormErrorIfEmpty(mEditTextUsername);
        retVal &= showFormErrorIfEmpty(mEditTextEmail);
        retVal &= showFormErrorIfEmpty(mEditTextDOB);
        retVal &= showFormErrorIfEmpty(mEditTextPassword);
        retVal &= showFormErrorIfEmpty(mEditTextPassword2);
        
        Log.d(TAG, "dob: " + mEditTextDOB.getText().toString());

        // check password
        if (!mEditTextPassword.getText().toString().equals(mEditTextPassword2.getText().toString())) {
            mEditTextPassword2.setError("This password does not match the first password.");
            retVal = false;
        }
        
        if (!isValidEmail(mEditTextEmail.getText().toString())) {
            mEditTextEmail.setError("Please enter a valid E-mail address.");
            retVal = false;
        }
        
        return retVal;
    }
    
    public void showDialog(int id) {
        Log.d(TAG, "showDialog");
        // The removal of the old dialog and the adding of the new one share one transaction, which
        // show commits, so a dialog already showing is replaced rather than stacked.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Remove any dialog already showing
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment newFragment = null;
        switch(id) {
            case DIALOG_CREATE:
                newFragment = FunimationProgressDialog.getInstance(getActivity().getString(R.string.progress_creating_account));
                // The user can't dismiss the progress dialog; only hideDialog removes it once the
                // loader finishes.
                newFragment.setCancelable(false);
                break;
            case DIALOG_DATE_PICKER:
            	// A picker opened again starts at the date chosen before. Only mYear is tested
            	// because setDate fills all three fields together.
            	if (mYear == -1) {
        			newFragment = new DatePickerDialogFragment();
        		}
        		else {
        			newFragment = new DatePickerDialogFragment(mYear, mMonth, mDay);
        		}
        		
                break;
        }
        
        newFragment.show(ft, DIALOG_TAG);
    }
    
    private void hideDialog(int id) {
        switch(id) {
            case DIALOG_CREATE:
                // The removal is posted rather than committed here because hideDialog runs from
                // onLoadFinished, and the support FragmentManager rejects transaction commits made
                // inside a loader callback.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        
                        // Remove the dialog
                        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
                        if (prev != null) {
                            ft.remove(prev).commit();
                        }
                    }
                    
                });
                break;
        }
    }
    
    
    private static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // matches() needs the whole string to fit the address pattern, so an address followed
            // by extra text fails.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    
    public void attemptJoin() {
        // && stops at the first false, so the network check runs only after the form is valid.
        if (validateUserInput() && ((FunimationActivity)getActivity()).checkNetwork()) {
            attemptRegistration();
        }
    }
    
    /** Show a form error if the given field is blank. Returns false if the string blank */
    private boolean showFormErrorIfEmpty(EditText field) {
        boolean retVal = true;
        // Only an empty string counts as blank; a field holding only spaces passes.
        if (field.getText().toString().length() == 0) {
            Log.d(TAG, "should show empty error!");
            field.setError("This field is required.");
            retVal = false;
        }
        return retVal;
    }
    
    protected void attemptRegistration() {
        showDialog(DIALOG_CREATE);
        // restartLoader drops any earlier loader with id 0 together with its cached result, so
        // each join sends a fresh request built from the form as it is now.
        getLoaderManager().restartLoader(0, null, this);
    }
    
    protected void restartRegistration() {
        showDialog(DIALOG_CREATE);
        Log.d(TAG, "restartRegistration(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }
    
    @Override
    public Loader<SignupResult> onCreateLoader(int id, Bundle args) {
        
        final String username = mEditTextUsername.getText().toString();
        final String password = mEditTextPassword.getText().toString();
        final String password2 = mEditTextPassword2.getText().toString();
        final String email = mEditTextEmail.getText().toString();
        // The picker month is zero-based and the API gets it one-based: a January date with mMonth
        // 0 is sent as 1.
        final int dobMonth = mMonth + 1;
        final int dobDay = mDay;
        final int dobYear = mYear;

        return new SignupLoader(getActivity(), username, password, password2, email, dobMonth, dobDay, dobYear);
    }
    
    @Override
    public void onLoadFinished(Loader<SignupResult> loader, SignupResult result) {
        
        hideDialog(DIALOG_CREATE);
        // On failure the server's messages are rendered as HTML in the error panel, and the
        // activity result is set to canceled without finishing, so the user can correct the form
        // and try again.
        if (!result.isSuccess()) {
            Toast.makeText(getActivity(), "Registration failed.", Toast.LENGTH_LONG).show();
            mTextViewError.setText(Html.fromHtml(result.getMessagesAsHTMLString()));
            mLinearLayoutErrors.setVisibility(View.VISIBLE);
            getActivity().setResult(Activity.RESULT_CANCELED, null);
        }
        else {
            ((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Signed up for Free");
            
            // successful registration
            Toast.makeText(getActivity(), "Registration success.", Toast.LENGTH_LONG).show();
            
            // toggle a preference so that preference listeners get notified of the change
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Writing the flipped value always changes the stored boolean, so registered
            // preference-change listeners are called whatever the old value was.
            boolean oldValue = pref.getBoolean("key_funimation_pref_changed", false);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("key_funimation_pref_changed", !oldValue);
            edit.commit();
            
            getActivity().setResult(Activity.RESULT_OK,null);
	    	getActivity().finish();
        }
    }
    
    @Override
    public void onLoaderReset(Loader<SignupResult> loader) {
    }
    
    /**
     * Runs the sign-up request off the main thread with the form values copied at creation, so
     * later edits to the fields don't change a request in flight.
     */
    static class SignupLoader extends AsyncTaskLoader<SignupResult> {
        private static final String TAG = "LoginLoader";

        private String mUsername = "";
        private String mPassword = "";
        private String mPassword2 = "";
        private String mEmail = "";
        private int mDOBMonth = 0;
        private int mDOBDay = 0;
        private int mDOBYear = 0;
        private SignupResult mResult;

        public SignupLoader(Context context, String username, String password, String password2, String email, int dobMonth, int dobDay, int dobYear) {
            super(context);
            mUsername = username;
            mPassword = password;
            mPassword2 = password2;
            mEmail = email;
            mDOBMonth = dobMonth;
            mDOBDay = dobDay;
            mDOBYear = dobYear;
        }

        @Override public SignupResult loadInBackground() {
            // After a successful sign-up it logs out, starts a new session and logs in with the
            // same credentials. A failed sign-up skips all three steps.
            SignupResult retVal = FunimationApplication.getApi().signup(mUsername, mPassword, mPassword2, mEmail, true, mDOBMonth, mDOBDay, mDOBYear);
            if (retVal.isSuccess()) {
                Log.d(TAG, "Attempting to force logout to clear anything from signup..");
                FunimationApplication.getApi().logout();
                Log.d(TAG, "signup successful, trying to create a new session inline.");
                FunimationApplication.getApi().startSession();
                Log.d(TAG, "Attempting to force-login.");
                // A failed login is only printed, and the returned result still reports the
                // sign-up itself, so onLoadFinished treats the account as created.
                try {
                    FunimationApplication.getApi().login(mUsername, mPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return retVal;
        }

        @Override public void deliverResult(SignupResult data) {
            // Caching the result lets onStartLoading return it to a reattached fragment without
            // repeating the request.
            mResult = data;
            super.deliverResult(data);
        }

        /**
         * The sign-up request is sent once; a later start of this loader hands back its result.
         */
        @Override protected void onStartLoading() {
            Log.v(TAG, "Starting Loader");
            if (mResult != null) {
                deliverResult(mResult);
            }
            else {
                forceLoad();
            }
        }
    }
}
