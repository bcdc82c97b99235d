/*
 * Shows a list of shows with a streaming-alert toggle on each row, a title that opens the show
 * screen, and a remove checkbox that appears only in remove mode. buildView inflates a row once,
 * stores a ViewHolder in the row's tag and attaches the toggle listener at that point, so later
 * binds only refresh the text, the toggle state and the tags. Flipping the toggle writes the new
 * state into each Show in the list with that id and starts an AlertModificationTask for that one
 * show id. toggleRemove flips remove mode and rebinds the visible rows.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.tasks.AlertModificationTask;
import com.dorvofen.libs.util.helpers.Log;

import java.util.List;

public class AlertsShowAdapter extends FunimationBaseAdapter{

	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups; it is
	 * stored as the row view's tag.
	 */
	public static class ViewHolder{
		public TextView title;
		public ToggleButton streaming;
		public CheckBox remove;
	}
	
	
	public interface ShowRemoveListener{
		
		public void onShowRemove(Integer showNid, boolean checked);
		
	}
	
	/**
	 * When true, buildView shows each row's remove checkbox; only toggleRemove changes it.
	 */
	private boolean mShouldShowRemove = false;
	
	private List<Show> mItems;
	
	protected static final String TAG = "MiniShowAdapter";

	public AlertsShowAdapter(Context context, List<Show> objects) {
		super(context);
		
		setData(objects);
		
		
	}
	
	public void setData(List<Show> objects){
		mItems = objects;
	}

	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override 
	public Show getItem(int position){
		return mItems.get(position);
	}
	
	
	
	/**
	 * Flipping the flag alone changes nothing on screen; notifyDataSetChanged makes the list call
	 * buildView again for the visible rows.
	 */
	public void toggleRemove(){
		
		mShouldShowRemove = !mShouldShowRemove;
		
		notifyDataSetChanged();
		
	}
	
	@Override
	public View buildView(int position, View v, ViewGroup parent) {
		
		final Show show = getItem(position);
		
		ViewHolder holder;
		// A recycled view that carries no holder tag is treated like a missing view and inflated
		// anew.
		if(v == null || v.getTag() == null){
			
			
			
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_settings_myshows, parent, false);

			holder = new ViewHolder();
			
			holder.title = (TextView) v.findViewById(R.id.textViewShow);
			holder.streaming = (ToggleButton) v.findViewById(R.id.toggleButtonStreaming);
			holder.remove = (CheckBox) v.findViewById(R.id.checkBoxRemoveShow);
			
			holder.title.setTypeface(getTitleFont(), Typeface.BOLD);
			
			
			// Installed once per inflated row, so it learns which show it belongs to from the
			// toggle's tag, which buildView rewrites on every bind.
			holder.streaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// A null tag means the view is being rebound, not toggled by the user
					if(buttonView.getTag() != null){
					
						final Integer nid = (Integer) buttonView.getTag();
						// The show keeps the new state, so a rebound row shows the toggle as left.
						for (Show item : mItems) {
							if (item.getNID() == nid) {
								item.setAlertedStreaming(isChecked);
							}
						}
						
						// The task gets the new state under "alert_streaming" and the show id as a
						// one-element int array under "shownid".
						Bundle args = new Bundle();
						args.putBoolean("alert_streaming", isChecked);
						int[] nids ={nid};
						args.putIntArray("shownid", nids);
						
						AlertModificationTask task = new AlertModificationTask(null);
						task.execute(args);
					}
					
					
				}
			});
			
			v.setTag(holder);
		}
		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				Log.d(TAG, "!@#@$");
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		holder = (ViewHolder) v.getTag();
		
		holder.title.setText(show.getTitle());
		
		// The order matters: clearing the tag before setChecked stops the listener from treating
		// the bind as a user toggle and starting a task, and the id goes back only afterwards.
		holder.streaming.setTag(null);
		Log.d(TAG, "(" + show.getTitle() + ") dvd alert: " + show.isAlertedDVD());
		holder.streaming.setChecked(show.isAlertedStreaming());
		
		holder.streaming.setTag(Integer.valueOf(show.getNID()));
		
		// A new listener on each bind captures this position's show, so a recycled title opens the
		// right show.
		holder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent i = new Intent(getContext(), ShowActivity.class);
				i.putExtra("nid", show.getNID());
				i.putExtra("title", show.getTitle());
				i.setAction("fun");
				getContext().startActivity(i);
				
			}
		});
		
		// Hidden checkboxes are unchecked, so a row that is reused after remove mode turns on
		// starts unticked; visible checkboxes carry the show id in their tag.
		if(mShouldShowRemove){
			
			holder.remove.setVisibility(View.VISIBLE);
			holder.remove.setTag(Integer.valueOf(show.getNID()));
			
		}else{
		
			holder.remove.setVisibility(View.GONE);	
			holder.remove.setChecked(false);
			
		}
		
		return v;
	}
	
	
	@Override
	public int getRealItemCount() {
		return mItems.size();
	}

}
