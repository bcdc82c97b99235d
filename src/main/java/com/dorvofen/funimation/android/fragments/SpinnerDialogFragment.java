/*
 * Shows a single-choice list dialog whose title, item array resource and checked index come from
 * setters, and reports the tapped index to a ChoiceListener. The setters must be called before the
 * dialog is created, because onCreateDialog reads the fields only then.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvofen.funimation.android.free.R;

public class SpinnerDialogFragment extends DialogFragment {
	private ChoiceListener mListener;
    private int mItemsId;
	/**
	 * Defaults to 0, so the first item is checked unless setCheckedItem is called.
	 */
	private int mCheckedItem;
	private String mTitle = "";
	
	/**
	 * Interface implemented by Activity or Fragment that will receive callbacks 
	 * when a choice is selected in this dialog.
	 */
	public interface ChoiceListener {
		public void onChoiceSelected(int which);
	}
	
	public SpinnerDialogFragment() {
		
	}
	
	public void setListener(ChoiceListener listener) {
		mListener = listener;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setCheckedItem(int index) {
		mCheckedItem = index;
	}
	
	public void setItems(int itemsId) {
		mItemsId = itemsId;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The setter values live only in fields and not in arguments, so retaining the instance
        // keeps them when the dialog is rebuilt after a configuration change.
        setRetainInstance(true);

        return new AlertDialog.Builder(getActivity())
        		.setTitle(mTitle)
                .setSingleChoiceItems(mItemsId, mCheckedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                        	mListener.onChoiceSelected(whichButton);
                        }
                        // Selecting an item both notifies the listener and closes the dialog, so
                        // one tap makes the choice.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    // Cancel reports nothing to the listener; the AlertDialog button closes the
                    // dialog on its own.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked Cancel */
                    }
                })
                .create();
    }
}
