package com.vallerel.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

/**
 * Keeps the lobby's four controller slots in step with the controller service. Slot indexes run 0
 * to 3, while service device IDs run 1 to 4.
 */
class LobbyManager {
	/**This controller slot is disabled*/
	static final int STATUS_DISABLED = 4;
	/**This controller is inactive*/
	static final int STATUS_INACTIVE = 2;
	/**This controller is connecting*/
	static final int STATUS_CONNECTING = 1;
	/**This shows the controller selected for switching*/
	static final int STATUS_SWITCHING = 3;
	/**This controller is connected*/
	static final int STATUS_CONNECTED = 0;
	
	private LobbyDialog mLobby;
	
	/**The Input connection that send key events */
	BaseInputConnection inputConnection;

	/**Initial ID used while switching controllers*/
	private int mInitSwitchId = -1;
	/**Number of controllers the service is allowed to connect to */
	private int mPlayerTarget = 4;
	/**Number of controllers really connected to */
	private int mConnectedDevices = 0;
	/**Id of device that currently has control of the menus */
	private int mControllingDevice = -1;
	/**State of all controller slots*/
	private int[] mControllerStatus = {STATUS_DISABLED,STATUS_DISABLED,STATUS_DISABLED,STATUS_DISABLED};
	/**Maximum number of controllers allowed to connect*/
	private int mMaxAllowedPlayers = 4;
	/**Highest connected controller ID (as per last call to updateControllerStates())*/
	private int mHighestConnected = 0;
	
	/**Whether the X axis is currently held past the press threshold*/
	private boolean mAXWasPressed = false;
	/**Whether the Y axis is currently held past the press threshold*/
	private boolean mAYWasPressed = false;
	
	/**Flags for action on the controller button*/
	private boolean[] mControllerHasAction = new boolean[4];
	
	boolean mHandledFirstStatus = false;
	
	boolean mIsActive = true;
	
	boolean mSwitchMode = false;
	
	boolean mIsPaused = false;
	
	boolean mIsRegisterred = false;
	
	/**The description of controller state*/
	String mStateMessage = "Service Not Found";
	Controller mController;
	
	/**
	 * mController is assigned before setLobbyMax, which reads the paired-device count through it.
	 */
	LobbyManager(LobbyDialog lobby,Controller controller){
		mLobby = lobby;
		mController = controller;
		setLobbyMax(4);
	}
	
	/**Increments the amount of players the service is allowed to connect.
	 * Limited by total number of paired devices. */
	final void addPlayer(){
		mPlayerTarget++;
		// Example: with a target of 2 and only 2 paired devices, the step to 3 is undone and the
		// device alert is shown. With no paired devices the target still stays at 1.
		if (mPlayerTarget > mMaxAllowedPlayers){
			mPlayerTarget = mMaxAllowedPlayers;
		}else if (mPlayerTarget > getPairedDevices()){
			mPlayerTarget--;
			if (mPlayerTarget < 1) mPlayerTarget = 1;
			
			mLobby.mDeviceAlert.show(0);
		}
		setServiceMax(mPlayerTarget);
		updateControllerStates();
		sendRefresh();
	}
	
	private final void confirmSwitching(int finalId){
		// The pending selection is cleared before the refresh, so no slot stays marked as
		// switching.
		int initId = mInitSwitchId;
		mInitSwitchId = -1;
		switchControllers(initId,finalId);
		updateControllerStates();
		
		// Once no controller above ID 1 remains, switch mode ends and the service cap lowered on
		// entry is restored.
		if (!canSwitch()){
			setServiceMax(mPlayerTarget);
			mSwitchMode = false;
		}
		mLobby.switchViews(initId,finalId);
	}
	
	/**Returns true if no more devices are connected than allowed.*/
	final boolean connectionComplete(){
		return mMaxAllowedPlayers >= mConnectedDevices;
	}
	
	/**Returns true if the button of this controller slot can perform an action*/
	final boolean controllerHasAction(int index){
		return mControllerHasAction[index];
	}
	/**Returns true if a controller beyond the first ID is connected.
	 */
	final boolean canSwitch(){
		return mHighestConnected > 1;
	}
	
	/**Returns the number of connected devices*/
	final int getConnectedDevices(){
		return mController.getInfo(2);
	}
	/**Returns the number of devices paired with this device*/
	final int getPairedDevices(){
		return mController.getInfo(1);
	}

	/**Returns the number of players the service is currently set to connect*/
	final int getPlayerTarget(){
		return mPlayerTarget;
	}
	final int getControllerState(int index){
		return mControllerStatus[index];
	}
	final int getControllerType(int index){
		return mController.getState(index, 4);
	}
	final boolean isHidConnected(){
		return mController.isHidConnected();
	}
	final int getMaxPlayers(){
		return mMaxAllowedPlayers;
	}
	
	/**Sets the description of controller state */
	final void setMessage(){
		// Until the first state event arrives, the lobby counts as active and only shows a loading
		// message.
		if (!mHandledFirstStatus){
			mStateMessage = "Loading...";
			mIsActive = true;
			return;
		}
		
		// A null status makes the lobby inactive. Any status other than "OK" is shown as given,
		// except an empty one, which keeps the previous message. An inactive lobby disables every
		// slot in updateControllerStates.
		final String status = mController.getModeStatus(1);
		if (status == null){
			mStateMessage = "MOGA Pivot Error";
			mIsActive = false;
		}else if (status.equals("OK")){
			mIsActive = true;
			if (mSwitchMode){
				mStateMessage = "Select MOGA to switch.";
			}else if (mConnectedDevices < mPlayerTarget){
				mStateMessage = "Connecting...";
			}else{
				mStateMessage = "Connection Complete!";
			}
		}else{
			if (!status.equals("")) mStateMessage = status;
			mIsActive = false;
		}
	}

	/**Sets the max number of players the service is allowed to connect.
	 * If the service accepts fewer, the allowed maximum and the player target are lowered to that value.
	 */
	final void setServiceMax(int max){
		// The service may grant fewer players than asked. The result can only lower the allowed
		// maximum here, never raise it. Example: asking for 4 and getting 2 sets the maximum to 2
		// and caps the target at 2.
		int flag = mController.setMaxPlayers(max);
		if (flag < max){
			mMaxAllowedPlayers = flag;
			mPlayerTarget = Math.min(mPlayerTarget,flag);
			sendRefresh();
		}
	}
	/**Called when a pause event occurs.
	 * 
	 */
	final void onPause(){
		// While paused, the service is capped at one player; onResume restores the target.
		setServiceMax(1);
		if (mLobby.isShowing()) mLobby.dismiss();
		if (mLobby.mDeviceAlert.isShowing()) mLobby.mDeviceAlert.dismiss();
		mIsPaused = true;
	}
	/**Called when a resume event occurs.
	 * 
	 */
	final void onResume(){
		mSwitchMode = false;
		// Clearing this makes the next state event run the first-status setup again, and
		// "Loading..." is shown meanwhile.
		mHandledFirstStatus = false;
		mIsPaused = false;
		setServiceMax(mPlayerTarget);
		updateControllerStates();
	}

	/**Decrements the amount of players the service is allowed to connect.
	 * Limited to at least one player.
	 */
	final void removePlayer(){
		mPlayerTarget--;
		if (mPlayerTarget < 1)mPlayerTarget = 1;
		
		setServiceMax(mPlayerTarget);
		updateControllerStates();
		sendRefresh();
	}

	/**Sets a new maximum number of controllers (1 to 4) and resets the player target to it,
	 * limited by the number of paired devices.
	 * */
	final void setLobbyMax(int max){
		// Example: setLobbyMax(6) with 2 paired devices gives a maximum of 4 and a target of 2.
		// With no paired devices the target is 1.
		if (max > 4) max = 4;
		else if (max < 1) max = 1;
		
		mMaxAllowedPlayers = max;
		mPlayerTarget = max;
		
		final int pairCount = getPairedDevices();
		if (mPlayerTarget > pairCount){
			mPlayerTarget = pairCount;
			if (mPlayerTarget < 1) mPlayerTarget = 1;
		}
	}
	/**Initiates the input connection to the lobby*/
	final void setInputConnection(Dialog dialog){
		inputConnection = new BaseInputConnection(dialog.getWindow().getDecorView(),false);
	}

	/**Swaps the device ID of the two controllers
	 * */
	final void switchControllers(int firstId,int secondId){
		// Slot indexes are 0-based and service IDs 1-based. Menu control follows the controller
		// whose ID moved.
		firstId++;
		secondId++;
		
		mController.switchID(firstId, secondId);
		if(firstId == mControllingDevice) mControllingDevice = secondId;
		else if (secondId == mControllingDevice) mControllingDevice = firstId;
	}

	/**
	 * A first call selects a slot, a second call on the same slot cancels it, and a call on
	 * another slot performs the swap.
	 */
	final void setSwitchId(int id){
		if (mInitSwitchId == -1) {
			mInitSwitchId = id;
			updateControllerStates();
			sendRefresh();
		} else if (id == mInitSwitchId) {
			mInitSwitchId = -1;
			updateControllerStates();
			sendRefresh();
		} else {
			confirmSwitching(id);
		}
	}

	final void toggleSwitchMode(){
		// Clears any pending switch selection
		mInitSwitchId = -1;
		if (mSwitchMode){
			setServiceMax(mPlayerTarget);
			mSwitchMode = false;
		}else if(mHighestConnected > 1){
			// Entering switch mode caps the service at the current connection count, so no new
			// controller joins while IDs are swapped. It needs a connected controller above ID 1.
			setServiceMax(getConnectedDevices());
			mSwitchMode = true;
		}
		updateControllerStates();
		sendRefresh();
	}
	
	final void updateControllerStates(){
		setMessage();
		
		int connectionCount = 0;	// number of slots shown as connecting so far
		int openSlots = 0;		// used to give an action to the first open slot only
		
		mHighestConnected = 0;
		
		mConnectedDevices = getConnectedDevices();
		
		// Example: a target of 3 with 1 connected in slot 0 gives 2 connecting slots, and the
		// later one gets the action. With 4 allowed, the inactive slot after them gets an action
		// too, since the target is below the maximum.
		int maxConnect = mPlayerTarget - mConnectedDevices; 
		
		// More connected devices than targeted yields no connecting slots rather than a negative
		// count.
		if (maxConnect < 0) maxConnect = 0;
		
		for(int i = 0;i < 4;i++){
			if (!mIsActive){
				mControllerStatus[i] = STATUS_DISABLED;
				mControllerHasAction[i] = false;
			} else if (mController.getState(i+1, 1) == 1){
				if (i == mInitSwitchId){
					mControllerStatus[i] = STATUS_SWITCHING;
				}else{
					mControllerStatus[i] = STATUS_CONNECTED;
				}
				if (mSwitchMode){
					mControllerHasAction[i] = true;
				}else{
					mControllerHasAction[i] = false;
				}
				// Ends as the 1-based ID of the highest connected slot, or 0 when none is
				// connected.
				mHighestConnected = i+1;
			}else if(connectionCount < maxConnect){
				connectionCount++;
				
				mControllerStatus[i] = STATUS_CONNECTING;
				
				if (connectionCount >= maxConnect && mPlayerTarget >= 2 && !mSwitchMode){
					mControllerHasAction[i] = true;
				}else{
					mControllerHasAction[i] = false;
				}
			}else if(i < mMaxAllowedPlayers){
				mControllerStatus[i] = STATUS_INACTIVE;
				// Only the first inactive slot can get an action.
				if (openSlots <= 0 && mPlayerTarget != mMaxAllowedPlayers && !mSwitchMode){
					mControllerHasAction[i] = true;		
				}else{
					mControllerHasAction[i] = false;
				}
				openSlots++;
			}else{
				mControllerStatus[i] = STATUS_DISABLED;
				mControllerHasAction[i] = false;
			}
		}
		// If a controller ID is selected for switching, the first preceding slot that is not connected gets an action
		if (mSwitchMode && mInitSwitchId != -1){
			// The selected slot itself is excluded, so only a lower slot that is not connected
			// becomes a target.
			for(int i = 0;i < mInitSwitchId;i++){
				if(mControllerStatus[i] != STATUS_CONNECTED){
					mControllerHasAction[i] = true;
					break;
				}
			}
		}
	}
	
	final void setControllingDevice(){
		// Picks the lowest connected device ID, or -1 when none is connected.
		for (int i = 1;i < 5;i++){
			if (mController.getState(i, 1) == 1){
				mControllingDevice = i;
				return;
			}
		}
		mControllingDevice = -1;
	}
	
	void sendRefresh(){
		// Posted so the refresh runs on the lobby handler's thread, not the caller's.
		mLobby.mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mLobby.refresh();
			}
		});
	}
	
	void performClick(){
		mLobby.mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The device alert's focused view takes precedence over the lobby's.
				if (mLobby.mDeviceAlert.isShowing() && mLobby.mDeviceAlert.getCurrentFocus() != null){
					mLobby.mDeviceAlert.getCurrentFocus().performClick();
				}else if (mLobby.getCurrentFocus() != null){
					mLobby.getCurrentFocus().performClick();
				}
			}
		});
	}
	
	public void onKeyEvent(int id,int key,int action)throws RemoteException{
		if (!mLobby.isShowing())return;
		
		else if (id > 4){
			// IDs above 4 have no lobby slot.
			return;
		}else if(mController.getKeyCode(id, KeyEvent.KEYCODE_BUTTON_A) != 0
				&& mController.getKeyCode(id, KeyEvent.KEYCODE_BUTTON_B) != 0
				&& mController.getKeyCode(id, KeyEvent.KEYCODE_BUTTON_X) != 0
				&& mController.getKeyCode(id, KeyEvent.KEYCODE_BUTTON_Y) != 0
				&& mController.getKeyCode(id, KeyEvent.KEYCODE_BUTTON_L1) != 0
				&& mController.getKeyCode(id, KeyEvent.KEYCODE_BUTTON_R1) != 0){
			// A reading of 0 matches KeyEvent.ACTION_DOWN, so the button state is cleared only
			// when none of these six buttons reads as pressed.
			mLobby.updateButtonState(id, false);
		}else{
			mLobby.updateButtonState(id, true);
		}
			
		// Only the device holding menu control navigates. A clicks on press only. D-pad events are
		// forwarded with their own action, so both press and release reach the dialog.
		if (id == mControllingDevice)
			switch(key){
			case KeyEvent.KEYCODE_BUTTON_A:
				if(action == KeyEvent.ACTION_DOWN)performClick();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(inputConnection != null) inputConnection.sendKeyEvent(new KeyEvent(action,key));
				break;
				default:
					break;
			}
	}
	
	public void onMotionEvent(int id,float[] axis) throws RemoteException{
		if (!mLobby.isShowing())return;
		
		if (id == mControllingDevice){
			// Stick input becomes D-pad keys only for controller types 1 and above.
			if(getControllerType(id) >= 1){
				checkXPress(axis[0]);
				checkYPress(axis[1]);
			}
		}
	}
	
	public void onStateEvent(int id,int state,int reason) throws RemoteException{
		if (!mLobby.isShowing()){
			// While the lobby is hidden, only the connection count is tracked. A drop in the count
			// while paused shows the disconnect alert.
			if (state == 1
					&& mConnectedDevices > getConnectedDevices()){
				mConnectedDevices = getConnectedDevices();
				if (mIsPaused) mLobby.showDisconnectAlert();
			}
			
			mConnectedDevices = getConnectedDevices();
			
			return;
			
		}
		else if (isHidConnected()){
			mLobby.showHidAlert();
			return;
		}
		// A count change ends switch mode, whose service cap was set to the old count.
		if (mConnectedDevices != getConnectedDevices()){
			if (mSwitchMode) {
				mSwitchMode = false;
				setServiceMax(mPlayerTarget);
			}
			mConnectedDevices = getConnectedDevices();
			
			updateControllerStates();
			sendRefresh();
		}
		if (!mHandledFirstStatus){
			if(mLobby.mDeviceAlert.isShowing()) mLobby.mDeviceAlert.hide();
			
			// Example: with a target of 2, a maximum of 3 and 4 connected, the target becomes 3.
			if (mConnectedDevices > mPlayerTarget && mConnectedDevices > mMaxAllowedPlayers){
				mPlayerTarget = mMaxAllowedPlayers;
			}
			
			setServiceMax(mPlayerTarget);
			// Set before updateControllerStates, so setMessage reports the service status instead
			// of loading.
			mHandledFirstStatus = true;
			
			updateControllerStates();
			setControllingDevice();
			
			// A bound service is checked by version. Without one, the alert appears only if no
			// installed service answers the intent action.
			if (mController.mService != null){
				if (mController.updateServiceVersion() < 1){
					mLobby.mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mLobby.showIncompatibleAlert();
						}
					});
				}
			}else{
				Intent intent = new Intent("com.vallerel.controller.IControllerService");
		        if(mController.mContext.getPackageManager().queryIntentServices(intent,0).isEmpty()){
		        	mLobby.showIncompatibleAlert();
		        }
			}
			
			sendRefresh();
		}else{
			// Covers -1 and a controlling device that has since disconnected.
			if(mController.getState(mControllingDevice,1)!=1)
				setControllingDevice();
		}

	}

	void checkXPress(float value){
		// Edge-triggered: one ACTION_DOWN per push beyond ±0.9, and the stick must come back
		// inside that range to fire again. No ACTION_UP is sent. Example: 0.95 sends RIGHT, 0.97
		// sends nothing, 0.5 re-arms.
		if(value>0.9f || value<-0.9f){
			if (!mAXWasPressed){
				mAXWasPressed = true;
				if (inputConnection != null){
					int key = (value > 0) ? KeyEvent.KEYCODE_DPAD_RIGHT:KeyEvent.KEYCODE_DPAD_LEFT;
					inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,key));
				}
			}
		}else mAXWasPressed = false;
	}
	void checkYPress(float value){
		// Same threshold as checkXPress; positive values map to DOWN and negative values to UP.
		if(value>0.9f || value<-0.9f){
			if (!mAYWasPressed){
				mAYWasPressed = true;
				if (inputConnection != null){
					int key = (value > 0) ? KeyEvent.KEYCODE_DPAD_DOWN:KeyEvent.KEYCODE_DPAD_UP;
					inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,key));
				}
			}
		}else mAYWasPressed = false;
	}
}
