/*
 * A dialog fragment that collects a username and password and logs in through a loader that runs
 * off the main thread. The login button or the password field's editor action calls
 * attemptAuthentication. That method checks the network and inputs, shows a progress dialog and
 * starts or restarts loader 0. onCreateLoader copies the field values into a LoginLoader, which
 * opens an API session if needed and returns whether the login worked. onLoadFinished hides the
 * progress dialog, then shows an error, or on success flips a preference, sends a sticky
 * user_change broadcast and closes the dialog or the hosting activity.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class LoginFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Boolean>, View.OnClickListener {
    private static final String TAG = "LoginFragment";
    private static final String TAG_DIALOG = "dialog";

    /**
     * When this key is in the arguments, the fragment gets a title and image and ignores outside
     * touches. On success it dismisses itself instead of finishing the activity.
     */
    public static final String TABLET_LOGIN_FRAGMENT = "tablet_actionbar_userlogin_dialog";
    /**
     * Created with the fragment, so hideDialog's posted work runs on the thread that built it.
     */
    private final Handler mHandler = new Handler();
    private EditText mEditTextUsername;
    private EditText mEditTextPassword;
    private TextView mTextViewError;
    private TextView mTextViewForgot;
    private ImageView mImageViewLogin;
    private Button mButtonLogin;
    /**
     * Selects initLoader for the first attempt and restartLoader for later ones; because the
     * instance is retained, the flag survives recreation.
     */
    private Boolean mFirstLoginAttempt = true;

    public LoginFragment() {
        // Theme_Dialog gives the fragment a platform dialog look when it is shown as a dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_dialog_login, container, false);
        if (getArguments() != null && getArguments().containsKey(TABLET_LOGIN_FRAGMENT)) {
            getDialog().setTitle(R.string.tablet_actionbar_userlogin_dialog);
            mImageViewLogin = (ImageView) v.findViewById(R.id.imageViewLogin);
            mImageViewLogin.setVisibility(View.VISIBLE);
            getDialog().setCanceledOnTouchOutside(false);
        }
        mEditTextUsername = (EditText) v.findViewById(R.id.editTextUsername);
        mEditTextPassword = (EditText) v.findViewById(R.id.editTextPassword);
        mTextViewError = (TextView) v.findViewById(R.id.textViewLoginError);
        mTextViewForgot = (TextView) v.findViewById(R.id.textViewForgotPasswordLink);
        mButtonLogin = (Button) v.findViewById(R.id.buttonLogin);
        mTextViewForgot.setOnClickListener(this);
        mButtonLogin.setOnClickListener(this);
        mEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key reports both its down and its up; one login is sent.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    attemptAuthentication();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the loader, its callbacks and mFirstLoginAttempt across
        // configuration changes.
        setRetainInstance(true);
        final LoaderManager lm = getLoaderManager();
        final Loader<Boolean> loader = lm.getLoader(0);
        // Reconnects only to a loader already in progress. Calling initLoader unconditionally
        // would start a login with whatever the fields hold, because a new loader forces a load
        // when it starts.
        if (loader != null) {
            lm.initLoader(0, null, this);
        }
    }

    public void showDialog(int id) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment prev = getFragmentManager().findFragmentByTag(TAG_DIALOG);
        // An earlier dialog with the same tag is removed in the same transaction that shows the
        // new one, so one progress dialog is shown at a time.
        if (prev != null) {
            ft.remove(prev);
        }
        final FunimationProgressDialog newFragment = FunimationProgressDialog.getInstance(getActivity().getString(R.string.login_fragment_message));
        // Not cancelable, so the user cannot close the progress dialog while the login runs; only
        // hideDialog removes it.
        newFragment.setCancelable(false);
        newFragment.show(ft, TAG_DIALOG);
    }

    private void hideDialog() {
        // Posting defers the transaction until the current callback, such as onLoadFinished, has
        // returned, since fragment transactions are not allowed inside loader callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                final Fragment prev = getFragmentManager().findFragmentByTag(TAG_DIALOG);
                if (prev != null) {
                    ft.remove(prev).commit();
                }
            }
        });
    }

    private boolean isValidEmailAddress(String emailAddress) {
        final String expression = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        final CharSequence inputStr = emailAddress;
        final Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    private boolean validateInputs() {
        boolean inputsValid = true;
        // Both fields are checked even when the first is empty, so each empty field shows its own
        // error at once; only length is tested, so spaces count as input.
        if (mEditTextUsername.getText().toString().length() == 0) {
            mEditTextUsername.setError("This field is required.");
            inputsValid = false;
        }
        if (mEditTextPassword.getText().toString().length() == 0) {
            mEditTextPassword.setError("This field is required.");
            inputsValid = false;
        }
        else {
            inputsValid |= false;
        }
        return inputsValid;
    }

    public void attemptAuthentication() {
        // collapse the virtual keyboard.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);

        // The && short-circuits, so the inputs are validated only when checkNetwork returns true.
        if (((FunimationActivity) getActivity()).checkNetwork() && validateInputs()) {
            if (mFirstLoginAttempt) {
                showDialog(0);
                // Creating loader 0 makes onCreateLoader read the current fields; the new loader
                // logs in at once because its cached result is still null.
                getLoaderManager().initLoader(0, null, this);
                mFirstLoginAttempt = false;
            }
            else {
                // Any error from the previous attempt is hidden before the retry.
                mTextViewError.setVisibility(View.GONE);
                // restartLoader is needed here because initLoader would reuse the existing loader,
                // which holds the earlier credentials and its cached result.
                restartAuthentication();
            }
        }
    }

    protected void restartAuthentication() {
        showDialog(0);
        Log.d(TAG, "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        ((FunimationApplication) getActivity().getApplicationContext()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "funimation login");
        PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_bucket_engage_me), "funimation login");
        Log.d(TAG, "onCreateLoader");
        // Username and password are copied when the loader is created; edits made while it runs do
        // not affect that attempt.
        return new LoginLoader(getActivity(), mEditTextUsername.getText().toString(), mEditTextPassword.getText().toString());
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        hideDialog();
        Log.d(TAG, "onLoadFinished: " + data);
        // False covers both rejected credentials and any exception caught in the loader.
        if(!data) {
            mTextViewError.setText(R.string.login_error);
            mTextViewError.setVisibility(View.VISIBLE);
        }
        else {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The stored flag is inverted rather than set, so its value changes on every
            // successful login and a preference change listener sees each one.
            final boolean oldValue = pref.getBoolean("key_funimation_pref_changed", false);
            final SharedPreferences.Editor e = pref.edit();
            e.putBoolean("key_funimation_pref_changed", !oldValue);
            e.commit();
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("user_change");
            // A sticky broadcast lets a receiver registered after this login still get the last
            // user_change intent.
            getActivity().sendStickyBroadcast(broadcastIntent);
            Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_LONG).show();
            if (getArguments() != null && getArguments().containsKey(TABLET_LOGIN_FRAGMENT)) {
                getDialog().dismiss();
            }
            else {
                // Outside the tablet case, the hosting activity is finished with RESULT_OK for its
                // caller.
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonLogin:
            attemptAuthentication();
            break;
        case R.id.textViewForgotPasswordLink:
            final Uri uri = Uri.parse(getString(R.string.link_forgot_password));
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;

        default:
            break;
        }

    }

    @Override
    public void onDestroyView() {
        // For a retained instance, the dialog's dismiss listener is cleared so that tearing down
        // the view on recreation does not dismiss the fragment itself.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    static class LoginLoader extends AsyncTaskLoader<Boolean> {
        private static final String TAG = "LoginLoader";
        private String mUsername = "";
        private String mPassword = "";
        /**
         * Last delivered result; null means no login has finished for this loader yet.
         */
        private Boolean mResult;

        public LoginLoader(Context context, String username, String password) {
            super(context);
            mUsername = username;
            mPassword = password;
        }

        @Override
        public Boolean loadInBackground() {
            Boolean retVal = false;
            try {
                // A session is started first if the API has none.
                if (FunimationApplication.getApi().getSession() == null) {
                    FunimationApplication.getApi().startSession();
                }
                retVal = FunimationAPI.getInstance(getContext().getApplicationContext()).login(mUsername, mPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retVal;
        }

        @Override
        public void deliverResult(Boolean data) {
            // Caching the result lets onStartLoading deliver it again instead of logging in a
            // second time.
            mResult = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStartLoading() {
            Log.v(TAG, "Starting Loader");
            // The login is sent once; a later start of this loader hands back its result.
            if (mResult != null) {
                deliverResult(mResult);
            }
            else {
                forceLoad();
            }
        }
    }

}
