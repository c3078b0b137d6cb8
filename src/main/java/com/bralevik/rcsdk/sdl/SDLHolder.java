/*
 * Connects an Android surface view to the SDL native runtime and keeps the native side in step
 * with the Android lifecycle of the activity that hosts the surface. The constructor runs doInit,
 * which registers application-wide lifecycle and component callbacks. Those callbacks turn start,
 * resume, pause, stop and focus events into a requested native state, and transNativeState applies
 * it: it starts the SDL thread on the first successful resume and pauses or resumes native code
 * after that. The class also forwards commands to a command handler and maps orientation hint
 * strings to a requested activity orientation. It manages a hidden EditText that raises the soft
 * keyboard and routes key and text events to native calls or a word listener. quitDestroy undoes
 * the registration and ends the SDL thread.
 */
package com.bralevik.rcsdk.sdl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

import org.libsdl.app.HIDDeviceManager;
import org.libsdl.app.SDL;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLControllerManager;
import org.libsdl.app.SDLInputConnection;

public class SDLHolder {
	private static final String TAG = "SDLHolder";
	protected RTCSurfaceView mSurfaceView;
	protected TextView mHintView;
	private Locale mCurrentLocale;
	private DummyEdit mTextEdit;
	private boolean mScreenKeyboardShown = false;
	/**
	 * The last native state that was actually applied. mNextNativeState holds the requested
	 * target, and transNativeState moves the current state to it only when that transition's
	 * conditions hold.
	 */
	protected SDLActivity.b_2 mCurrentNativeState;
	protected SDLActivity.b_2 mNextNativeState;
	/**
	 * Created on the first resume that passes all checks and joined in quitDestroy. While it is
	 * non-null, resuming calls nativeResume instead of starting a new thread.
	 */
	protected Thread mSDLThread;
	private boolean mIsResumedCalled;
	private boolean mHasFocus;
	/**
	 * Blocks a second registration of the callbacks. It is set only after registration succeeds,
	 * so it stays false if the surface had no activity when doInit ran.
	 */
	private boolean mHasInit = false;
	private boolean mHasExit = false;
	SDLActivityCallback mCallback;
	Handler mHandler = new Handler(Looper.getMainLooper());// 主线程handler
	private final SDLCommandHandler mSDLCmdHandler;
	private IWordListener mWordListener;
	private HIDDeviceManager mHIDDeviceManager;

	public interface IWordListener {
		void onWordCommit(CharSequence word, int deleteLength);
	}

	/**
	 * doInit runs here, so the surface must already sit in a container that has an activity.
	 * Otherwise no lifecycle callbacks are registered. mHintView is cleared after doInit and is
	 * set later through bindHintView.
	 */
	public SDLHolder(RTCSurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		mSDLCmdHandler = SDLCommandHandler.newInstance();
		mHIDDeviceManager = HIDDeviceManager.a(
				surfaceView.getContext());
		doInit();
		mHintView = null;
	}

	/**
	 * Only the first non-null view is kept. Later calls are ignored because nothing here resets
	 * mHintView.
	 */
	public void bindHintView(TextView hintView) {
		if (mHintView == null) {
			mHintView = hintView;
		}
	}

	/**
	 * A null or empty text hides the hint and clears it. Any other text makes the view visible and
	 * shows the text.
	 */
	public void updateHint(String text) {
		if (mHintView == null) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			mHintView.setVisibility(View.GONE);
			mHintView.setText("");
		} else {
			if (mHintView.getVisibility() != View.VISIBLE) {
				mHintView.setVisibility(View.VISIBLE);
			}
			mHintView.setText(text);
		}
	}

	public boolean hasInit() {
		return mHasInit;
	}

	public boolean hasExit() {
		return mHasExit;
	}

	/**
	 * Both states start at INIT, so the first request for RESUMED is a real transition.
	 * mIsResumedCalled and mHasFocus start true, so a ready surface can start the thread without
	 * first waiting for an onResume event.
	 */
	private void initialize() {
		mSDLThread = null;
		mIsResumedCalled = true;
		mHasFocus = true;
		mNextNativeState = SDLActivity.b_2.INIT;
		mCurrentNativeState = SDLActivity.b_2.INIT;
	}

	private void doInit() {
		Log.d(TAG, "doInit: invoke");
		Activity activity = getSurfaceActivity();
		if (mHasInit || activity == null) {
			return;
		}
		initialize();
		// The callbacks are registered on the Application, so they fire for every activity. Each
		// activity-specific handler first checks that the event's activity is the one whose
		// container holds the surface.
		mCallback = new SDLActivityCallbackImpl(activity) {
			@Override
			void onMemoryLow() {
				Log.v("SDLActivityCallbackImpl", "onMemoryLow()");
				if (SDLHelper.mBrokenLibs) {
					return;
				}

				SDLActivity.nativeLowMemory();
			}

			@Override
			void onConfigChanged(Configuration config) {
				Log.v("SDLActivityCallbackImpl", "onConfigChanged()");
				if (SDLHelper.mBrokenLibs) {
					return;
				}

				// A null mCurrentLocale always counts as a change, so the first configuration
				// change always notifies native code.
				if (mCurrentLocale == null || !mCurrentLocale.equals(config.locale)) {
					mCurrentLocale = config.locale;
					SDLActivity.onNativeLocaleChanged();
				}
			}

			@Override
			void onWndFocusChanged(Activity activityOfWnd, boolean hasFocus) {
				Log.v("SDLActivityCallbackImpl", "onWndFocusChanged(): " + hasFocus);
				if (SDLHelper.mBrokenLibs) {
					return;
				}
				if (mSurfaceView == null || mSurfaceView.getCurrentContainer() == null
						|| mSurfaceView.getCurrentContainer().getActivity() != activityOfWnd) {
					return;
				}
				Log.v("SDLActivityCallbackImpl", "onWndFocusChanged() match Activity: " + hasFocus);
				mHasFocus = hasFocus;
				// On gaining focus, RESUMED is requested before transNativeState runs, and native
				// code learns about focus only after that. On losing focus, native code is told
				// first, and the thread is paused only outside multi-window mode.
				if (mHasFocus) {
					mNextNativeState = SDLActivity.b_2.RESUMED;
					SDLActivity.getMotionListener().c();
					transNativeState();
					SDLActivity.nativeFocusChanged(true);
				} else {
					SDLActivity.nativeFocusChanged(false);
					if (!SDLActivity.mHasMultiWindow) {
						mNextNativeState = SDLActivity.b_2.PAUSED;
						transNativeState();
					}
				}
			}

			@Override
			void onCreate(Activity activity) {
				Log.i("SDLActivityCallbackImpl", "onCreate: invoke");
			}

			@Override
			void onDestroy(Activity activity) {
				Log.i("SDLActivityCallbackImpl", "onDestroy: invoke");
			}

			@Override
			public void onStart(Activity activity) {
				Log.i("SDLActivityCallbackImpl", "onStart: invoke");
				if (mSurfaceView == null || mSurfaceView.getCurrentContainer() == null
						|| mSurfaceView.getCurrentContainer().getActivity() != activity) {
					return;
				}
				// In multi-window mode, start and stop drive resume and pause, while onResume and
				// onPause do so otherwise. A visible window without focus therefore keeps running
				// when several windows are shown.
				if (SDLActivity.mHasMultiWindow) {
					resumeNativeThread();
				}
			}

			@Override
			public void onResume(Activity activity) {
				Log.i("SDLActivityCallbackImpl", "onResume: invoke");
				// The HID manager call happens before the activity check, so it runs on the resume
				// of any activity in the application. The same holds in onPause.
				if (mHIDDeviceManager != null) {
					mHIDDeviceManager.a(false);
				}
				if (mSurfaceView == null || mSurfaceView.getCurrentContainer() == null
						|| mSurfaceView.getCurrentContainer().getActivity() != activity) {
					return;
				}
				if (!SDLActivity.mHasMultiWindow) {
					resumeNativeThread();
				}
			}

			@Override
			public void onStop(Activity activity) {
				Log.i("SDLActivityCallbackImpl", "onStop: invoke");
				if (mSurfaceView == null || mSurfaceView.getCurrentContainer() == null
						|| mSurfaceView.getCurrentContainer().getActivity() != activity) {
					return;
				}
				if (SDLActivity.mHasMultiWindow) {
					pauseNativeThread();
				}
			}

			@Override
			public void onPause(Activity activity) {
				Log.i("SDLActivityCallbackImpl", "onPause: invoke");
				if (mHIDDeviceManager != null) {
					mHIDDeviceManager.a(true);
				}
				if (mSurfaceView == null || mSurfaceView.getCurrentContainer() == null
						|| mSurfaceView.getCurrentContainer().getActivity() != activity) {
					return;
				}
				if (!SDLActivity.mHasMultiWindow) {
					pauseNativeThread();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 29) {
			activity.getApplication().registerActivityLifecycleCallbacks(mCallback);
		} else {
			activity.getApplication().registerActivityLifecycleCallbacks(mCallback);
		}
		// The component callbacks deliver the onMemoryLow and onConfigChanged events handled
		// above.
		activity.getApplication().registerComponentCallbacks(mCallback);
		mHasInit = true;
	}

	/**
	 * The callbacks are unregistered before the thread is stopped, so no late lifecycle event can
	 * call transNativeState during shutdown. nativeSendQuit is followed by join, which blocks the
	 * caller until the SDL thread returns, and nativeQuit runs after that. When
	 * SDLHelper.mBrokenLibs is set, the method returns early and mHasExit stays false.
	 */
	public void quitDestroy(Application app) {
		if (mHIDDeviceManager != null) {
			HIDDeviceManager.a(mHIDDeviceManager);
			mHIDDeviceManager = null;
		}
		if (mCallback != null) {
			mCallback.dispose();
			app.unregisterActivityLifecycleCallbacks(mCallback);
			app.unregisterComponentCallbacks(mCallback);
		}

		if (SDLHelper.mBrokenLibs) {
			return;
		}

		// Send a quit message to the application
		if (mSDLThread != null) {
			Log.i(TAG, "onDestroy: Try end SDL thread...");
			SDLActivity.nativeSendQuit();
			try {
				mSDLThread.join();
			} catch (Exception e) {
				Log.v(TAG, "Problem stopping SDLThread: " + e);
			}
			Log.d(TAG, "onDestroy: Exit SDL thread success.");
		}
		SDLActivity.nativeQuit();
		mHasExit = true;
		mSDLThread = null;
	}

	/**
	 * The requested state and the resume flag are recorded even when native libraries are broken,
	 * so they stay accurate, but no transition is attempted.
	 */
	private void resumeNativeThread() {
		mNextNativeState = SDLActivity.b_2.RESUMED;
		mIsResumedCalled = true;

		if (SDLHelper.mBrokenLibs) {
			return;
		}
		transNativeState();
	}

	private void pauseNativeThread() {
		mNextNativeState = SDLActivity.b_2.PAUSED;
		mIsResumedCalled = false;

		if (SDLHelper.mBrokenLibs) {
			return;
		}
		transNativeState();
	}

	public Surface getNativeSurface() {
		Surface surface = mSurfaceView.getHolder().getSurface();
		Log.i(TAG, "getNativeSurface surface:" + surface + ", isValid:" + (surface == null ? null : surface.isValid()));
		return surface;
	}

	public Context getContext() {
		return mSurfaceView.getContext();
	}

	/**
	 * Returns null when the surface is not attached to a container. doInit and setOrientation rely
	 * on this to skip their work.
	 */
	public Activity getSurfaceActivity() {
		if (mSurfaceView.getCurrentContainer() == null) {
			return null;
		}
		Activity activity = mSurfaceView.getCurrentContainer().getActivity();
		Log.i(TAG, "getSurfaceActivity activity:" + activity);
		return activity;
	}

	/**
	 * A request for INIT is only recorded. A request for PAUSED always takes effect, and it calls
	 * nativePause only when a thread exists. A request for RESUMED takes effect only when the
	 * surface is ready, the window has focus and a resume was seen. If any of these is false, the
	 * current state is left unchanged so a later call can retry. Example: with current PAUSED and
	 * next RESUMED but no focus, nothing happens. A later onWndFocusChanged(true) calls this
	 * again, which ends in nativeResume and RESUMED.
	 */
	public void transNativeState() {
		Log.v(TAG, "transNativeState: invoke | Next=" + mNextNativeState + ", Cur=" + mCurrentNativeState);
		if (mNextNativeState == mCurrentNativeState) {
			return;
		}else{
			if(mNextNativeState==SDLActivity.b_2.INIT){
				mCurrentNativeState=mNextNativeState;
				return;
			}
		}
		// Try a transition to paused state
		if (mNextNativeState == SDLActivity.b_2.PAUSED) {
			if (mSDLThread != null) {
				SDLActivity.nativePause();
			}
			if (mSurfaceView != null) {
				mSurfaceView.handlePause();
			}
			mCurrentNativeState = mNextNativeState;
			return;
		}

		// Try a transition to resumed state
		if (mNextNativeState == SDLActivity.b_2.RESUMED) {
			// Focus is read again from the activity here rather than trusted from the cached flag.
			mHasFocus = getSurfaceActivity().hasWindowFocus();
			Log.d(TAG, "transNativeState: ready=" + mSurfaceView.mIsSurfaceReady + ", focus=" + mHasFocus + ", resumed=" + mIsResumedCalled);
			if (mSurfaceView.mIsSurfaceReady && mHasFocus && mIsResumedCalled) {
				if (mSDLThread == null) {
					// The thread gets the surface's current container. The accelerometer is
					// enabled before the thread starts.
					mSDLThread = new Thread(new SDLRunnable(mSurfaceView.getCurrentContainer()), "SDLThread");
					// Enable Sensors
					mSurfaceView.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
					mSDLThread.start();

				} else {
					SDLActivity.nativeResume();
				}
				mSurfaceView.handleResume();
				mCurrentNativeState = mNextNativeState;
			}
		}
	}

	/**
	 * Posts the command and data to the command handler. For command 2 on API 19 and above, it may
	 * also block the caller briefly after posting.
	 */
	public boolean sendCommand(int command, Object data) {
		Log.d(TAG, "sendCommand: cmd=" + command + ", data=" + data);
		Message msg = mSDLCmdHandler.obtainMessage();
		msg.what = command;
		msg.obj = data;
		boolean ret = mSDLCmdHandler.sendMessage(msg);

		if (android.os.Build.VERSION.SDK_INT >= 19) {
			if (command == 2) {
				Activity activity = getSurfaceActivity();
				// wait only while the surface size does not yet match the requested mode
				boolean shouldWait = false;
				if (data instanceof Integer && activity != null) {
					Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					DisplayMetrics metrics = new DisplayMetrics();
					display.getRealMetrics(metrics);
					int rcContentSize = ((Integer) data).intValue();
					// The match is true when the display's real size equals the surface size, and
					// data 1 inverts it. Example: a 1920x1080 display with a 1920x1080 surface
					// gives true. With data 0 the caller waits, and with data 1 it does not.
					shouldWait = metrics.widthPixels == mSurfaceView.getWidth() && metrics.heightPixels == mSurfaceView.getHeight();
					if (rcContentSize == 1) {
						shouldWait = !shouldWait;
					}
				}
				// wait releases the monitor of the object from SDL.b() and returns on notify or
				// after 500 ms. An interrupt is printed and then ignored.
				if (shouldWait && SDL.b() != null) {
					Context context = SDL.b();
					synchronized (context) {
						try {
							SDL.b().wait(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Hint substrings choose the landscape and portrait variants. Example: "LandscapeLeft
	 * LandscapeRight" gives SENSOR_LANDSCAPE, and "LandscapeRight" alone gives LANDSCAPE.
	 */
	public void setOrientation(int w, int h, boolean resizable, String hint) {
		Activity activity = getSurfaceActivity();
		if (activity == null) {
			return;
		}
		int orientation = -1;
		int orientationLandscape = -1;
		if (hint.contains("LandscapeRight") && hint.contains("LandscapeLeft")) {
			orientationLandscape = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else if (hint.contains("LandscapeRight")) {
			orientationLandscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (hint.contains("LandscapeLeft")) {
			orientationLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}

		int orientationPortrait = -1;
		// "PortraitUpsideDown" is removed before looking for "Portrait", because that word would
		// otherwise always match inside it. Example: "PortraitUpsideDown" alone gives hasPortrait
		// false, which yields REVERSE_PORTRAIT.
		boolean hasPortrait = hint.replace("PortraitUpsideDown", "").contains("Portrait");
		if (hasPortrait && hint.contains("PortraitUpsideDown")) {
			orientationPortrait = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else if (hasPortrait) {
			orientationPortrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (hint.contains("PortraitUpsideDown")) {
			orientationPortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		}
		boolean isLandscapeHint = orientationLandscape != -1;
		boolean isPortraitHint = orientationPortrait != -1;

		/* If there's a masked orientation hint, honor that (if resizable), otherwise derive something from the hint */
		if (isPortraitHint || isLandscapeHint) {
			if (resizable) {
				if (isPortraitHint && !isLandscapeHint) {
					orientation = orientationPortrait;
				} else if (isLandscapeHint && !isPortraitHint) {
					orientation = orientationLandscape;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				}
			} else {
				if (isPortraitHint && isLandscapeHint) {
					orientation = w > h ? orientationLandscape : orientationPortrait;
				} else if (isLandscapeHint) {
					orientation = orientationLandscape;
				} else {
					orientation = orientationPortrait;
				}
			}
		} else {
			// allow ratation
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			if (!resizable) {
				orientation = w > h ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			}
		}

		Log.v(TAG, "setOrientation() requestedOrientation=" + orientation + " width=" + w + " height=" + h + " resizable=" + resizable + " hint=" + hint);
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Width is kept at least 1, and 15 is added to the height with a minimum result of 1. Example:
	 * h=-20 gives -5, which is at most 0, so h becomes -14 and the result is 1. h=30 gives 45. The
	 * layout params are built on the calling thread, and all view work is posted to the main
	 * thread.
	 */
	public void showTextInput(int x, int y, int w, int h) {
		Log.i(TAG, "showTextInput: invoke");
		if (w <= 0) {
			w = 1;
		}
		if (h + 15 <= 0) {
			h = -14;
		}
		h += 15;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				w, h);
		params.leftMargin = x;
		params.topMargin = y;
		mHandler.post(() -> {
			// The edit view is created once, in the surface's parent view. Later calls only move
			// and resize it.
			if (mTextEdit == null) {
				mTextEdit = new DummyEdit(SDL.b());
				if(mWordListener!=null){
					mTextEdit.setWordListener(mWordListener);
				}
				((ViewGroup) mSurfaceView.getParent()).addView(mTextEdit, params);
			} else {
				mTextEdit.setLayoutParams(params);
			}
			mTextEdit.setVisibility(View.VISIBLE);
			mTextEdit.requestFocus();

			InputMethodManager imm = (InputMethodManager) SDL.b().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mTextEdit, 0);
		});
		// The flag is set right away, before the posted block has run.
		mScreenKeyboardShown = true;
	}

	/**
	 * The listener is stored for an edit view created later and is also applied to any existing
	 * edit view and to the surface view.
	 */
	public void setTextListener(IWordListener wordListener) {
		mWordListener = wordListener;
		if (mTextEdit != null) {
			mTextEdit.setWordListener(wordListener);
		}
		if(mSurfaceView!=null){
			mSurfaceView.setWordListener(wordListener);
		}
	}

	/**
	 * Does nothing if the edit view was never created. Otherwise it shrinks the view to 0x0
	 * instead of removing it, closes the keyboard and gives focus back to the surface so later key
	 * events go there.
	 */
	public void hideTextInput() {
		Log.i(TAG, "hideTextInput: invoke");
		if (mTextEdit != null) {
			mHandler.post(() -> {
				mTextEdit.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);

				mSurfaceView.requestFocus();
				mScreenKeyboardShown = false;
			});
		}
	}

	/**
	 * Key events are checked in order: controller first, then keyboard, then mouse. onTextChanged
	 * reports typed and deleted text to the holder's word listener.
	 */
	class DummyEdit extends EditText implements View.OnKeyListener {
		private Pattern pattern = Pattern.compile("[一-龥|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]");
		private IWordListener iWordListener;
		SDLInputConnection ic;

		public DummyEdit(Context context) {
			super(context);
			setFocusableInTouchMode(true);
			setFocusable(true);
			setOnKeyListener(this);
			// These IME flags keep the keyboard from taking over the screen with its own
			// full-screen editor.
			setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}

		/**
		 * The listener is always stored. It is passed to ic and reported as success only when ic
		 * is set.
		 */
		public boolean setWordListener(IWordListener wordListener) {
			iWordListener = wordListener;
			if (ic != null) {
				Log.i(TAG, "setWordListener success");
				ic.a(wordListener);
				return true;
			} else {
				Log.e(TAG, "setWordListener ic is null!");
				return false;
			}
		}

		@Override
		public boolean onCheckIsTextEditor() {
			return true;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Ignore certain special keys so they're handled by Android
			int deviceId = event.getDeviceId();
			int source = event.getSource();
			Log.i("KEY_TEST", TAG + " onKey  keyCode:" + keyCode + " ; event:" + event);
			// An event without a source takes the sources of its device, so keyboard and mouse
			// events can still be told apart below.
			if (source == InputDevice.SOURCE_UNKNOWN) {
				InputDevice device = InputDevice.getDevice(deviceId);
				if (device != null) {
					source = device.getSources();
				}
			}

			// For devices accepted by SDLControllerManager.a, presses and releases go to the
			// native pad handlers. A result of 0 consumes the event, and any other result falls
			// through to the keyboard checks.
			if (SDLControllerManager.a(deviceId)) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (SDLControllerManager.onNativePadDown(deviceId, keyCode) == 0) {
						return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (SDLControllerManager.onNativePadUp(deviceId, keyCode) == 0) {
						return true;
					}
				}
			}

			// Back is returned unhandled so Android processes it. On key down, a key that produces
			// text is committed as one character, and any other key goes to onNativeKeyDown. On
			// key up, text keys are consumed without a native key up, and other keys send one.
			if ((source & InputDevice.SOURCE_KEYBOARD) != 0) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					//let go to super.
					Log.i(TAG, "ignore back pass to SDL");
					return false;
				}

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (SDLActivity.isTextInputEvent(event)) {
						SDLInputConnection.nativeCommitText(String.valueOf((char) event.getUnicodeChar()), 1);
						return true;
					}
					if (SDLActivity.onNativeKeyDown(keyCode)) {
						return true;
					}
					Log.i(TAG, "[Tips] return false");
					return false;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (SDLActivity.isTextInputEvent(event)) {
						return true;
					}
					SDLActivity.onNativeKeyUp(keyCode);
					return true;
				}
			}

			if ((source & InputDevice.SOURCE_MOUSE) != 0) {
				// on some devices key events are sent for mouse BUTTON_BACK/FORWARD presses
				// they are ignored here because sending them as mouse input to SDL is messy
				if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_FORWARD)) {
					switch (event.getAction()) {
						case KeyEvent.ACTION_DOWN:
						case KeyEvent.ACTION_UP:
							// mark the event as handled or it will be handled by the system
							// handling KEYCODE_BACK by system will call onBackPressed()
							return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				if (mTextEdit != null && mTextEdit.getVisibility() == View.VISIBLE) {
					SDLActivity.onNativeKeyboardFocusLost();
				}
			}
			return super.onKeyPreIme(keyCode, event);
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			//在用户输入的过程中，我们首先将EditText中的文字拿出
			if (arg3 > 0) {
				CharSequence addText = arg0.subSequence(arg1, arg3 + arg1);
				Log.i("onTextChanged", "addTextChange: " + addText + " deleteLength: " + arg2);
				if (mWordListener != null) {
					mWordListener.onWordCommit(addText, arg2);
				}
			} else if (arg2 > 0) {
				//删除操作
				if (mWordListener != null) {
					mWordListener.onWordCommit(null, arg2);
				}
			}
		}
	}
}
