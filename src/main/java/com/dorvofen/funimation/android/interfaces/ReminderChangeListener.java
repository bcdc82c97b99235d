/*
 * A callback that hands the receiver the FunimationAlert the user acted on.
 */
package com.dorvofen.funimation.android.interfaces;

import com.dorvofen.funimation.android.util.alarms.FunimationAlert;

/**
 * Told when the user acts on one of the stored reminders.
 */
public interface ReminderChangeListener {
	public void onRemindersChanged(FunimationAlert event);
}
