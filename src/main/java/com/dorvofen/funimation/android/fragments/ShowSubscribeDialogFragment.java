/*
 * A dialog for adding a show to My Shows in two steps, then setting that show's alerts. The show
 * is read from the arguments each time through getShow. The confirm section comes first; Okay
 * subscribes through the API, logs analytics and swaps to the notifications section. If the API
 * already reports the show as subscribed, the dialog opens directly on the notifications section.
 * Done hides that section, shows a progress dialog and runs AlertModificationTask, whose
 * onComplete callback closes the progress dialog and tells the listener. Cancel only notifies the
 * listener; closing the dialog is left to it.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.tasks.AlertModificationTask;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.HashMap;

/**
 * The Class ShowSubscribeDialogFragment is used to display the dialog when a user wants to subscribe to a show.
 */
public class ShowSubscribeDialogFragment extends DialogFragment implements View.OnClickListener, AlertModificationTask.RegisterAlertListener {
    /**
     * Argument key for the Show parcelable. getShow returns null when no arguments are set, and
     * onCreateView dereferences the result, so callers must set this before showing the dialog.
     */
    public static final String EXTRA_SHOW = "show";

    // Log
    private static final String TAG = "ShowSubscribeFragment";

    /**
     * Saved-state key recording whether the confirm section was on screen, meaning the user had
     * not yet subscribed.
     */
    private static final String FRAGMENT_START_STATE = "start";

    // TextViews
    private TextView mTextViewMessage;

    // Buttons
    private Button mButtonOkay;
    private Button mButtonCancel;
    private Button mButtonDone;

    // CheckBoxes
    private CheckBox mCheckBoxStreaming;

    // Dialogs
    private FunimationProgressDialog mSubscribeProgressDialog;

    // Layouts
    private LinearLayout mConfirmView;
    private LinearLayout mNotificationsView;

    // data
    private boolean mShowNotifications = false;

    /**
     * Fragment-manager tag under which the progress dialog is shown.
     */
    private static final String SUBSCRIBE_DIALOG_TAG = "subscribe_dialog";

    // dialog
    private ShowSubscribeListener mListener;

    /**
     * Instantiates a new ShowSubscribeDialogFragment dialog.
     */
    public ShowSubscribeDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DetailsDialogFragment);
    }

    /**
     * Optional. Without a listener, cancel() and onComplete() do nothing.
     */
    public void setListener(ShowSubscribeListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Keeps this instance, with mListener and mShowNotifications, across activity re-creation;
        // the views are rebuilt in onCreateView each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Neither section is hidden here; the code below only makes one of them visible.
        View v = inflater.inflate(R.layout.fragment_show_subscribe, container, false);

        // get references to controls
        mTextViewMessage = (TextView) v.findViewById(R.id.textViewMessage);
        mButtonOkay = (Button) v.findViewById(R.id.buttonOkay);
        mButtonCancel = (Button) v.findViewById(R.id.buttonCancel);
        mButtonDone = (Button) v.findViewById(R.id.buttonDone);
        mNotificationsView = (LinearLayout) v.findViewById(R.id.linearLayoutShowNotifications);
        mConfirmView = (LinearLayout) v.findViewById(R.id.linearLayoutShowConfirm);
        mCheckBoxStreaming = (CheckBox) v.findViewById(R.id.checkBoxStreaming);

        // setup listeners
        mButtonOkay.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonDone.setOnClickListener(this);

        // check if we are already subscribed. if we are then don't show the full dialog
        if (FunimationApplication.getApi().isSubscribedToShow(getShow().getNID())) {
            mShowNotifications = true;
        }

        // set the dialog display based off our show state
        if (mShowNotifications) {
            mNotificationsView.setVisibility(View.VISIBLE);
        }
        else {
            mConfirmView.setVisibility(View.VISIBLE);
            // The message is the prefix string, a space, the show title, then the postfix string
            // with no space before it.
            mTextViewMessage.setText(getString(R.string.dialog_add_to_show_prefix)
                    + " " + getShow().getTitle() + getString(R.string.dialog_add_to_show_postfix));
        }

        return v;
    }

    /**
     * Returns the show.
     *
     * @return
     */
    protected Show getShow() {
        Show show = null;

        if (getArguments() != null) {
            show = getArguments().getParcelable(EXTRA_SHOW);
        }

        return show;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The confirm section is visible only before Okay is pressed, so this records which step
        // the user was on.
        final boolean start = mConfirmView.getVisibility() == View.VISIBLE;

        outstate.putBoolean(FRAGMENT_START_STATE, start);

        Log.d(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outstate);
    }

    /**
     * Subscribes to the show and toggles the current view of the dialog.
     */
    private void subscribe() {
        ((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Added to My Shows  <" + getShow().getTitle() + ">");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_event_shows), "Added to My Shows  <" + getShow().getTitle() + ">");
        PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me),
                params);

        // The section swap below runs right after this call, without checking its outcome.
        FunimationApplication.getApi().subscribeToShow(getShow());

        mConfirmView.setVisibility(View.GONE);
        mNotificationsView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes api call to register alerts.
     */
    private void registerAlerts() {
        mNotificationsView.setVisibility(View.GONE);
        mSubscribeProgressDialog = FunimationProgressDialog.getInstance(getActivity().getString(R.string.dialog_subscribing));
        // Made non-cancelable so the user waits for onComplete to dismiss it.
        mSubscribeProgressDialog.setCancelable(false);
        mSubscribeProgressDialog.show(getFragmentManager(), SUBSCRIBE_DIALOG_TAG);

        Bundle args = new Bundle();

        if (mCheckBoxStreaming.isChecked()) {
            ((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE,
                    "Set Streaming Notifications  <" + getShow().getTitle() + ">");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_event_shows), "Set Streaming Notifications  <" + getShow().getTitle() + ">");
            PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me),
                    params);

            // The key is only written when the box is checked; when it is unchecked, the bundle
            // simply has no "alert_streaming" entry.
            args.putBoolean("alert_streaming", true);
        }

        // Same one-element NID array format under "shownid" as the task expects for multiple
        // shows.
        int[] showNIDS = new int[] {
            getShow().getNID()
        };

        args.putIntArray("shownid", showNIDS);

        // The task reports back through onComplete on this fragment.
        new AlertModificationTask(this).execute(args);
    }

    /**
     * Cancel the subscribe operation
     */
    private void cancel() {
        if (mListener != null) {
            mListener.onDialogCancel();
        }
    }

    @Override
    public void onClick(View view) {
        // All three buttons share this listener and are told apart by view id; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.buttonOkay:
                subscribe();
                break;
            case R.id.buttonCancel:
                cancel();
                break;
            case R.id.buttonDone:
                registerAlerts();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete() {
        if (mListener != null) {
            // Guards the case where registerAlerts never created the progress dialog.
            if (mSubscribeProgressDialog != null) {
                mSubscribeProgressDialog.dismiss();
            }
            mListener.onDialogFinishedSubscribe();
        }
    }

    /**
     * Implemented by the caller: onDialogFinishedSubscribe runs after the alerts task completes,
     * and onDialogCancel runs when Cancel is pressed.
     */
    public interface ShowSubscribeListener {

        public void onDialogFinishedSubscribe();
        public void onDialogCancel();

    }
}
