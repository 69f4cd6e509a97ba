/*
 * Keeps a local copy of one controller's buttons, six axes and five state values, so reads are
 * answered without asking the service each time. Android key and axis codes are mapped onto
 * compact array slots given by the nested index classes. Both reads and writes go through those
 * switch tables, and codes outside them are ignored on write and read as released or zero. Updates
 * arrive through the event methods. A change to state slot 1 triggers a full resync from the
 * service in onConnect, and a value other than 1 there, or a failed remote call, clears everything
 * through reset.
 */
package com.vallerel.controller;

import android.os.RemoteException;
import android.view.KeyEvent;

import java.util.Arrays;

final class VirtualDevice{
	/**
	 * Source of mService; only onConnect uses it.
	 */
	final Controller mController;
	
	/**
	 * Indexed by AxisIndex slots, not by MotionEvent axis codes.
	 */
	float[] mAxis = new float[AxisIndex.SIZE];
	/**
	 * Holds, per KeyIndex slot, the action last passed to onKeyEvent or the value the service's
	 * getKeyCode returned.
	 */
	int[] mKey = new int[KeyIndex.SIZE];
	int[] mState = new int[StateIndex.SIZE];
	
	/**
	 * Device id passed to every service query.
	 */
	final int mId;
	
	/**
	 * Slot numbers into mKey; SIZE must equal the number of slots, since it sizes the array.
	 */
	static class KeyIndex{
		
		static final int SIZE = 16;
		static final int KEYCODE_DPAD_UP = 0;
		static final int KEYCODE_DPAD_DOWN = 1;
		static final int KEYCODE_DPAD_LEFT = 2;
		static final int KEYCODE_DPAD_RIGHT = 3;
		static final int KEYCODE_BUTTON_A = 4;
		static final int KEYCODE_BUTTON_B = 5;
		static final int KEYCODE_BUTTON_X = 6;
		static final int KEYCODE_BUTTON_Y = 7;
		static final int KEYCODE_BUTTON_L1 = 8;
		static final int KEYCODE_BUTTON_R1 = 9;
		static final int KEYCODE_BUTTON_L2 = 10;
		static final int KEYCODE_BUTTON_R2 = 11;
		static final int KEYCODE_BUTTON_THUMBL = 12;
		static final int KEYCODE_BUTTON_THUMBR = 13;
		static final int KEYCODE_BUTTON_START = 14;
		static final int KEYCODE_BUTTON_SELECT = 15;
	}
	
	/**
	 * This slot order also fixes the order onMotionEvent(float[]) expects: X, Y, Z, RZ, left
	 * trigger, right trigger.
	 */
	static class AxisIndex{
		
		static final int SIZE = 6;
		
		static final int AXIS_X = 0;
		static final int AXIS_Y = 1;
		static final int AXIS_Z = 2;
		static final int AXIS_RZ = 3;
		static final int AXIS_LTRIGGER = 4;
		static final int AXIS_RTRIGGER = 5;
	}
	
	/**
	 * Only the count of state slots is named; slot 1 is read as the connection flag, where 1 means
	 * connected.
	 */
	static class StateIndex{
		static final int SIZE = 5;
	}
	
	public VirtualDevice(int id,Controller controller){
		mId = id;
		mController = controller;
	}
	
	/**
	 * Leaves zero axes and zero states, so getState(1) reports the device as not connected.
	 */
	void reset(){
		Arrays.fill(mAxis,0);
		// A reset device reads every button as released.
		Arrays.fill(mKey,KeyEvent.ACTION_UP);
		Arrays.fill(mState,0);
	}

	/**
	 * With no service bound, nothing is changed and the current values stay.
	 */
	void onConnect(){
		//on connection, query all values and construct to match the real values given by the service.
		//if the service does not return a valid result or does but the controller state is disconnected
		//clear and exit
		if (mController.mService != null){
			try{
				// All states are read first because slot 1 decides whether keys and axes are worth
				// fetching.
				for(int i = 0;i < mState.length;i++){
					mState[i] = mController.mService.getState(mId,i);
				}
				if (mState[1] != 1){
					reset();
					return;
				}else{
					// Each button is fetched by its Android code and stored at its local slot;
					// pairing a code with the wrong slot here would make getKeyCode return another
					// button's value.
					mKey[KeyIndex.KEYCODE_BUTTON_START] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_START);
					mKey[KeyIndex.KEYCODE_BUTTON_SELECT] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_SELECT);
					mKey[KeyIndex.KEYCODE_BUTTON_L1] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_L1);
					mKey[KeyIndex.KEYCODE_BUTTON_R1] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_R1);
					mKey[KeyIndex.KEYCODE_BUTTON_L2] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_L2);
					mKey[KeyIndex.KEYCODE_BUTTON_R2] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_R2);
					mKey[KeyIndex.KEYCODE_BUTTON_X] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_X);
					mKey[KeyIndex.KEYCODE_BUTTON_Y] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_Y);
					mKey[KeyIndex.KEYCODE_BUTTON_B] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_B);
					mKey[KeyIndex.KEYCODE_BUTTON_A] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_A);
					mKey[KeyIndex.KEYCODE_BUTTON_THUMBL] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_THUMBL);
					mKey[KeyIndex.KEYCODE_BUTTON_THUMBR] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_BUTTON_THUMBR);		
					mKey[KeyIndex.KEYCODE_DPAD_DOWN] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_DPAD_DOWN);
					mKey[KeyIndex.KEYCODE_DPAD_LEFT] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_DPAD_LEFT);
					mKey[KeyIndex.KEYCODE_DPAD_UP] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_DPAD_UP);
					mKey[KeyIndex.KEYCODE_DPAD_RIGHT] = mController.mService.getKeyCode(mId, KeyEvent.KEYCODE_DPAD_RIGHT);
					
					mAxis[AxisIndex.AXIS_X] = mController.mService.getAxisValue(mId, android.view.MotionEvent.AXIS_X);
					mAxis[AxisIndex.AXIS_Y] = mController.mService.getAxisValue(mId, android.view.MotionEvent.AXIS_Y);
					mAxis[AxisIndex.AXIS_Z] = mController.mService.getAxisValue(mId, android.view.MotionEvent.AXIS_Z);
					mAxis[AxisIndex.AXIS_RZ] = mController.mService.getAxisValue(mId, android.view.MotionEvent.AXIS_RZ);
					mAxis[AxisIndex.AXIS_LTRIGGER] = mController.mService.getAxisValue(mId, android.view.MotionEvent.AXIS_LTRIGGER);
					mAxis[AxisIndex.AXIS_RTRIGGER] = mController.mService.getAxisValue(mId, android.view.MotionEvent.AXIS_RTRIGGER);
				}
			}catch(RemoteException e){
				reset();
			}
		}
	}
	
	/**
	 * Translates an Android key code to its slot under mKey's lock; for example KEYCODE_BUTTON_A
	 * reads slot 4.
	 */
	public int getKeyCode(int keyCode){
		synchronized(mKey){
			switch (keyCode){
				case KeyEvent.KEYCODE_BUTTON_START:
					return mKey[KeyIndex.KEYCODE_BUTTON_START];
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					return mKey[KeyIndex.KEYCODE_BUTTON_SELECT];
				case KeyEvent.KEYCODE_BUTTON_L1:
					return mKey[KeyIndex.KEYCODE_BUTTON_L1];
				case KeyEvent.KEYCODE_BUTTON_R1:
					return mKey[KeyIndex.KEYCODE_BUTTON_R1];
				case KeyEvent.KEYCODE_BUTTON_L2:
					return mKey[KeyIndex.KEYCODE_BUTTON_L2];
				case KeyEvent.KEYCODE_BUTTON_R2:
					return mKey[KeyIndex.KEYCODE_BUTTON_R2];
				case KeyEvent.KEYCODE_BUTTON_X:
					return mKey[KeyIndex.KEYCODE_BUTTON_X];
				case KeyEvent.KEYCODE_BUTTON_Y:
					return mKey[KeyIndex.KEYCODE_BUTTON_Y];
				case KeyEvent.KEYCODE_BUTTON_B:
					return mKey[KeyIndex.KEYCODE_BUTTON_B];
				case KeyEvent.KEYCODE_BUTTON_A:
					return mKey[KeyIndex.KEYCODE_BUTTON_A];
				case KeyEvent.KEYCODE_BUTTON_THUMBL:
					return mKey[KeyIndex.KEYCODE_BUTTON_THUMBL];
				case KeyEvent.KEYCODE_BUTTON_THUMBR:
					return mKey[KeyIndex.KEYCODE_BUTTON_THUMBR];
				case KeyEvent.KEYCODE_DPAD_UP:
					return mKey[KeyIndex.KEYCODE_DPAD_UP];
				case KeyEvent.KEYCODE_DPAD_DOWN:
					return mKey[KeyIndex.KEYCODE_DPAD_DOWN];
				case KeyEvent.KEYCODE_DPAD_LEFT:
					return mKey[KeyIndex.KEYCODE_DPAD_LEFT];
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return mKey[KeyIndex.KEYCODE_DPAD_RIGHT];
			}
		}
		// Keys outside the sixteen mapped ones read as released.
		return KeyEvent.ACTION_UP;
	}
	
	/**
	 * Same mapping for axes; an unmapped axis code reads as 0, the same value reset leaves.
	 */
	public float getAxisValue(int axis){
		synchronized (mAxis){
			switch (axis){
				case android.view.MotionEvent.AXIS_X:
					return mAxis[AxisIndex.AXIS_X];
				case android.view.MotionEvent.AXIS_Y:
					return mAxis[AxisIndex.AXIS_Y];
				case android.view.MotionEvent.AXIS_Z:
					return mAxis[AxisIndex.AXIS_Z];
				case android.view.MotionEvent.AXIS_RZ:
					return mAxis[AxisIndex.AXIS_RZ];
				case android.view.MotionEvent.AXIS_LTRIGGER:
					return mAxis[AxisIndex.AXIS_LTRIGGER];
				case android.view.MotionEvent.AXIS_RTRIGGER:
					return mAxis[AxisIndex.AXIS_RTRIGGER];
			}
		}
		return 0;
	}
	
	/**
	 * Answers only indexes 1 through SIZE-1, that is 1 to 4; any other index, including 0, reads
	 * as 0.
	 */
	public int getState(int state){
		synchronized(mState){
			if (state > 0 && state < mState.length)return mState[state];
		}
		return 0;
	}
	/**
	 * Stores the action for a mapped key; unmapped codes are dropped, so getKeyCode keeps
	 * reporting them as released.
	 */
	public void onKeyEvent(int keyCode,int action){
		switch (keyCode){
			case KeyEvent.KEYCODE_BUTTON_START:
				mKey[KeyIndex.KEYCODE_BUTTON_START] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				mKey[KeyIndex.KEYCODE_BUTTON_SELECT] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				mKey[KeyIndex.KEYCODE_BUTTON_L1] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				mKey[KeyIndex.KEYCODE_BUTTON_R1] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_L2:
				mKey[KeyIndex.KEYCODE_BUTTON_L2] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_R2:
				mKey[KeyIndex.KEYCODE_BUTTON_R2] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				mKey[KeyIndex.KEYCODE_BUTTON_Y] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				mKey[KeyIndex.KEYCODE_BUTTON_X] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				mKey[KeyIndex.KEYCODE_BUTTON_B] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_A:
				mKey[KeyIndex.KEYCODE_BUTTON_A] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_THUMBL:
				mKey[KeyIndex.KEYCODE_BUTTON_THUMBL] = action;
				break;
			case KeyEvent.KEYCODE_BUTTON_THUMBR:
				mKey[KeyIndex.KEYCODE_BUTTON_THUMBR] = action;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				mKey[KeyIndex.KEYCODE_DPAD_UP] = action;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				mKey[KeyIndex.KEYCODE_DPAD_DOWN] = action;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				mKey[KeyIndex.KEYCODE_DPAD_LEFT] = action;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				mKey[KeyIndex.KEYCODE_DPAD_RIGHT] = action;
				break;
		}
	}
	
	/**
	 * Pulls all six axes from the event at once, replacing every stored value.
	 */
	public void onMotionEvent(MotionEvent event){
		mAxis[AxisIndex.AXIS_X] = event.getAxisValue(android.view.MotionEvent.AXIS_X);
		mAxis[AxisIndex.AXIS_Y] = event.getAxisValue(android.view.MotionEvent.AXIS_Y);
		mAxis[AxisIndex.AXIS_Z] = event.getAxisValue(android.view.MotionEvent.AXIS_Z);
		mAxis[AxisIndex.AXIS_RZ] = event.getAxisValue(android.view.MotionEvent.AXIS_RZ);
		mAxis[AxisIndex.AXIS_LTRIGGER] = event.getAxisValue(android.view.MotionEvent.AXIS_LTRIGGER);
		mAxis[AxisIndex.AXIS_RTRIGGER] = event.getAxisValue(android.view.MotionEvent.AXIS_RTRIGGER);
	}
	
	/**
	 * Copies by position in AxisIndex order, limited to the shorter array: four values update X,
	 * Y, Z and RZ and leave the triggers, while eight values copy only the first six.
	 */
	public void onMotionEvent(float[] axis){
		final int SIZE = Math.min(mAxis.length, axis.length);
		System.arraycopy(axis, 0, mAxis, 0, SIZE);
	}
	
	/**
	 * Indexes at or past SIZE (5) are ignored; the value is stored before onConnect runs, and
	 * onConnect then re-reads every slot when a service is bound.
	 */
	public void onStateEvent(int state,int stateVal){
		if (state >= mState.length)return;
		mState[state] = stateVal;
		
		// Any event on slot 1, connect or disconnect, resyncs; if the service then reports
		// anything but 1, the device is reset.
		if (state == 1)
			onConnect();
	}
}
