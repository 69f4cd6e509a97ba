/*
 * Passes controller events out to a fixed set of VirtualDevice slots indexed by controller id.
 * start registers one of two receivers with the controller service: an IVirtualListener when
 * updateServiceVersion() reports a newer service, or else a LegacyListener placed in controller
 * listener slot 0. It then connects every device. stop removes both receivers and clears the
 * registration flag. Both receivers drop ids outside 0 to maxDevices-1, and only the virtual path
 * also forwards events to the lobby manager.
 */
package com.vallerel.controller;

import android.os.RemoteException;

/**
 * Implement the virtual device and dispatcher.
 */
final class VirtualDeviceManager {

    /**
     * Indicate the max number of virtual device.
     */
    static int maxDevices = 8;

    /**
     * Constructor.
     */
    VirtualDeviceManager(Controller controller) {
        mController = controller;
        // The array length is fixed by maxDevices at construction, and each slot index equals the
        // id passed to its VirtualDevice.
        mDevices = new VirtualDevice[maxDevices];
        for (int i = 0; i < mDevices.length; i++) {
            mDevices[i] = new VirtualDevice(i, mController);
            mDevices[i].reset();
        }
    }

    /**
     * Register the virtual device listener.
     */
    void start() {
        // Once registration has succeeded, further calls do nothing until stop clears the flag.
        if (mController.mService != null && !isRegisterred) {
            try {
                // a newer service accepts the virtual listener directly.
                if (mController.updateServiceVersion() > 0) {
                    mController.mService.registerVirtualListener(mVirtualListener);
                    isRegisterred = true;
                } else if (mController.mListeners[0] == null) {
                    // hook the legacy API as a controller listener in slot 0.
                    if (mLegacyListener == null) {
                        mLegacyListener = new LegacyListener();
                    }
                    // Slot 0 is replaced between unregisterListener and registerListener, the same
                    // order stop uses to clear it. If slot 0 is already in use, neither branch
                    // runs and the flag stays false.
                    mController.unregisterListener();
                    mController.mListeners[0] = mLegacyListener;
                    mController.registerListener();
                    isRegisterred = true;
                }
            } catch (RemoteException e) {
                isRegisterred = false;
            }
            // Runs even when neither branch registered or a RemoteException occurred, so later
            // start calls connect the devices again.
            init();
        }
    }

    /**
     * Unregister the virtual device listener.
     */
    void stop() {
        if (mController.mService != null) {
            try {
                // Called even if the virtual listener was never registered. A RemoteException is
                // ignored, so the legacy cleanup and the flag reset still happen.
                mController.mService.unregisterVirtualListener(mVirtualListener);
            } catch (RemoteException e) {
            }
        }
        if (mLegacyListener != null) {
            mController.unregisterListener();
            mController.mListeners[0] = null;
            mController.registerListener();
            mLegacyListener = null;
        }
        isRegisterred = false;
    }

    /**
     * Connect all the virtual devices.
     */
    void init() {
        for (VirtualDevice device : mDevices) {
            device.onConnect();
        }
    }

    //--------------------------------------------------------------------------------------------

    /**
     * Reference to controller instance.
     */
    final Controller mController;

    /**
     * Virtual devices.
     */
    VirtualDevice[] mDevices;

    /**
     * Indicate whether register the virtual listener.
     */
    boolean isRegisterred = false;

    /**
     * IVirtualListener.Stub implement.
     */
    IVirtualListener.Stub mVirtualListener = new IVirtualListenerStub();

    /**
     * Listener instance.
     * This legacy listener allow us to hook the old API.
     */
    LegacyListener mLegacyListener = null;

    /**
     * Implement IVirtualListener.Stub.
     */
    class IVirtualListenerStub extends IVirtualListener.Stub {
        @Override
        public void onKeyEvent(int id, int event, int status) throws RemoteException {
            if (id >= 0 && id < maxDevices) {
                mDevices[id].onKeyEvent(event, status);
                if (mController.isDialogShowing()) {
                    mController.mLobby.mLobbyManager.onKeyEvent(id, event, status);
                }
            }
        }

        @Override
        public void onMotionEvent(int id, float[] axis) throws RemoteException {
            if (id >= 0 && id < maxDevices) {
                // The device keeps its own copy of the axis array, while the lobby gets the array
                // as passed. A null array throws here.
                mDevices[id].mAxis = axis.clone();
                if (mController.isDialogShowing()) {
                    mController.mLobby.mLobbyManager.onMotionEvent(id, axis);
                }
            }
        }

        @Override
        public void onStateEvent(int id, int event, int status) throws RemoteException {
            // Unlike key and motion events, state events reach the lobby whenever it exists, even
            // for out-of-range ids and when no dialog is showing.
            if (id >= 0 && id < maxDevices) {
                mDevices[id].onStateEvent(event, status);
            }
            // pass virtual event to the lobby.
            if (mController.mLobby != null) {
                mController.mLobby.mLobbyManager.onStateEvent(id, event, status);
            }
        }
    }

    /**
     * Implement ControllerListener for legacy API support.
     */
    class LegacyListener implements ControllerListener {
        @Override
        public void onKeyEvent(KeyEvent event) {
            // Legacy events carry the id in the event object and are not forwarded to the lobby.
            int id = event.getControllerId();
            if (id >= 0 && id < maxDevices) {
                mDevices[id].onKeyEvent(event.getKeyCode(), event.getAction());
            }
        }

        @Override
        public void onStateEvent(StateEvent event) {
            int id = event.getControllerId();
            if (id >= 0 && id < maxDevices) {
                mDevices[id].onStateEvent(event.getState(), event.getAction());
            }
        }

        @Override
        public void onMotionEvent(MotionEvent event) {
            int id = event.getControllerId();
            if (id >= 0 && id < maxDevices) {
                mDevices[id].onMotionEvent(event);
            }
        }
    }
}
