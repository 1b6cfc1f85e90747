/*
 * Connects a native game library to Android text entry, showing either a full-width dialog with an
 * edit field and a clear button, or a borderless edit box placed at caller-given pixel coordinates
 * inside a translucent full-screen dialog. showInputView chooses between them by whether the given
 * width and height are both positive. Text changes, the finish action and keyboard height changes
 * are all reported through the static native callbacks. A global layout listener on the activity's
 * root view measures the keyboard as the part of the root view outside the visible frame, moves
 * the active input and records the height in mInputViewHeight, which the close paths reset to
 * zero. initialize must run before getInstance returns anything, and the view work is posted to
 * the UI thread with runOnUiThread.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MessiahEditText
{
	/**
	 * Set only by initialize, not by the constructor, so getInstance logs an error and returns
	 * null until initialize has run.
	 */
	public static MessiahEditText instance;

	static final int TYPE_NUMBER = 1;
	static final int TYPE_ALPHABET = 2;
	static final int TYPE_ALPHANUMERIC = 3;
	static final int TYPE_EMAILADDRESS = 4;
	static final int TYPE_PASSWORD = 5;

	static {
		// Runs once when the class is first initialized, so the native callback methods below can
		// resolve against the "Game" library.
		System.loadLibrary("Game");

	}

	/**
	 * Static, in pixels: the last keyboard height the layout listener acted on, with 0 meaning
	 * hidden; the listener skips layouts that report this same value again.
	 */
	private static int mInputViewHeight;
	private static Activity m_activity;
	private View mView;
	private AlertDialog mInputViewDialog = null;
	private EditText editText;
	private Button clearBtn;
	private View.OnClickListener clearBtnListener = null;
	private RelativeLayout linearLayout;
	/**
	 * Starts as TYPE_NUMBER, but showInputView overwrites it with an InputType class value from
	 * getInputType.
	 */
	private int m_vk_type = TYPE_NUMBER;

	/**
	 * Non-null only while an edit box from createEditBox is open; the layout listener, inputFinish
	 * and closeInputView use this to pick which input they act on.
	 */
	private MessiahEditBox mEditText = null;
	private Dialog mEditTextDialog = null;
	private View mEditTextView = null;
	private ViewGroup mEditTextViewGroup = null;
	private int mEditTextDH = 0;
	private int mEditTextTop = 0;
	private int mKeyboardLeft = 0;
	private int mKeyboardRight = 0;
	private boolean mEditTextFollowsKeyboard = false;// true: move the edit box above the keyboard
	/**
	 * True only while the listener detaches and re-adds the edit box, so a zero height seen in
	 * that window is not treated as the keyboard closing.
	 */
	private boolean mIgnoreHeightChange = false;
	private Platform mPlatform = null;
	/**
	 * Shared by createEditBox, which builds it, and the layout listener, which rewrites its
	 * topMargin when the box follows the keyboard.
	 */
	private FrameLayout.LayoutParams mLayoutParams = null;

	/**
	 * Builds both views up front but does not publish the instance or register with native code;
	 * initialize does that.
	 */
	public MessiahEditText(Activity activity, Platform platform) {
		m_activity = activity;
		mPlatform = platform;
		initInputView();
		initEditBox();
	}

	public static MessiahEditText getInstance() {
		if (instance == null)
			Log.e("MessiahEditText", "instance is null");
		return instance;
	}

	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}

	private void initInputView() {
		LayoutInflater inflater = LayoutInflater.from(m_activity);
		mView = inflater.inflate(R.layout.inputview, null);

		// Needs the activity's decor view to exist already, because peekDecorView does not create
		// it.
		final View activityRootView = m_activity.getWindow().peekDecorView().getRootView();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				int currRootViewHeight = activityRootView.getRootView().getHeight();
				// This is the keyboard height, not a visible height: for example a root height of
				// 2340 and a visible frame of 1440 give 900.
				int visibleHeight = currRootViewHeight - r.height();
                // On these two models a small positive difference of at most 44 px, seen while a
                // larger height was recorded, counts as the keyboard closing; for example a
                // recorded 900 followed by 40 becomes 0.
                if (Build.MODEL.equals("Pixel 4a") || Build.MODEL.equals("Pixel 5")) {
                   if (visibleHeight > 0 && visibleHeight <= 44 && mInputViewHeight > visibleHeight)
                        visibleHeight = 0;
                }

				// Keyboard bounds are refreshed before the same-height check, so getKeyboardLeft
				// and getKeyboardRight stay current even when the height is unchanged.
				if (visibleHeight >= 0) {
					mKeyboardLeft = r.left;
					mKeyboardRight = r.right;
				}
				if (visibleHeight == mInputViewHeight)
					return;

				if (visibleHeight < 0)
					return;

				if (mIgnoreHeightChange && visibleHeight == 0)
					return;

				// Keyboard gone: native code is told to reset, and cancelling the dialog fires its
				// cancel listener, which resets the height again and hides the keyboard.
				if (visibleHeight == 0) {
					OnHeightChanged(visibleHeight, true);
					if (mInputViewDialog != null)
						mInputViewDialog.cancel();
				} else {
					if (mEditText == null) {
						Window window = mInputViewDialog.getWindow();
						WindowManager.LayoutParams wl = window.getAttributes();
						// showInputView sets y to -10000 for the non-bottom modes, so only a
						// dialog already anchored at the bottom is moved here.
						if (wl.y >= 0) {
							linearLayout.measure(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// Places the dialog two measured bar heights above the keyboard; for
							// example root 2340, keyboard 900, bar 120 and r.top 0 give y = 2340 -
							// 900 - 240 = 1200.
							int y = currRootViewHeight - visibleHeight - linearLayout.getMeasuredHeight() * 2 + r.top;
							if (y >= 0) {
								wl.y = y;
								window.setAttributes(wl);
							}
						}
					} else if (mEditTextFollowsKeyboard) {
						mIgnoreHeightChange = true;
						ViewGroup parent = (ViewGroup) mEditText.getParent();
						if (parent != null)
							parent.removeView(mEditText);
						parent = (ViewGroup) mEditTextView.getParent();
						if (parent != null)
							parent.removeView(mEditTextView);
						// y is checked without the quarter-height shift; if it is negative the box
						// is pinned at -height/4, otherwise it sits a quarter height higher. For
						// example top 1500, height 80, dh 20 and keyboard 900 give topMargin 1500
						// - 20 - 920 = 560, while top 800 gives y = -120, so the margin is -20.
						int y = mEditTextTop - (mEditTextDH + visibleHeight);
						mLayoutParams.topMargin = (y < 0 ? mLayoutParams.height / -4
								: (mEditTextTop - mLayoutParams.height / 4) - (mEditTextDH + visibleHeight));
						mEditTextViewGroup.addView(mEditText, mLayoutParams);
						mEditTextDialog.setContentView(mEditTextView, mLayoutParams);
						mEditText.requestFocus();
						mIgnoreHeightChange = false;
					}
					// An edit box that does not follow the keyboard stays put; only the new height
					// is reported.
					OnHeightChanged(visibleHeight, false);
				}
				mInputViewHeight = visibleHeight;
			}
		});

		linearLayout = mView.findViewById(R.id.linearlayout);
		editText = mView.findViewById(R.id.edit_text);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("initInputView", String.format("actionId: %d", actionId));
				// Done, send, none and go all finish input, matching every IME action that the
				// returnType mapping in showInputView can set.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NONE
						|| actionId == EditorInfo.IME_ACTION_GO)
				{
					inputFinish();
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void afterTextChanged(Editable s) {
				// Sends the whole current text on every change, including changes made by setText
				// in showInputView and by the clear button.
				OnTextChanged(editText.getText().toString());
			}
		});

		clearBtn = mView.findViewById(R.id.clear_txt);
		clearBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		};
		clearBtn.setOnClickListener(clearBtnListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Runs for back presses, touches outside the dialog and the cancel calls
						// in this class, so every way of dismissing the dialog reports a reset
						// height.
						OnHeightChanged(0, true);
						mInputViewHeight = 0;
						// The keyboard is hidden 10 ms after the cancel, on the Timer's own
						// thread, which then ends.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								View currentView = m_activity.getWindow().peekDecorView();
								InputMethodManager manager = (InputMethodManager) m_activity
										.getSystemService(Activity.INPUT_METHOD_SERVICE);
								manager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
								timer.cancel();
							}
						}, 10);
					}
				});
		builder.setCancelable(true);
		mInputViewDialog = builder.create();

		mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				InputMethodManager manager = ((InputMethodManager) m_activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE));
				// The keyboard is requested twice: first directly for the field, then by a forced
				// toggle on the dialog view's window.
				manager.showSoftInput(editText, 0);

				m_activity.getWindow().peekDecorView();
				manager.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
		});

		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		mInputViewDialog.setView(mView, 0, 0, 0, 0);
		mInputViewDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Only the container is inflated here; createEditBox makes a new edit box and dialog each time
	 * it runs.
	 */
	private void initEditBox() {
		LayoutInflater inflater = LayoutInflater.from(m_activity);
		mEditTextView = inflater.inflate(R.layout.inputview2, null);
		mEditTextViewGroup = mEditTextView.findViewById(R.id.layout);
	}

	/**
	 * The finish path started by the user: native code gets the text with isforce false and a
	 * reset height, and then whichever input is open is closed.
	 */
	private void inputFinish() {
		if (mEditText != null) {
			OnInputFinish(mEditText.getText().toString(), false);
			OnHeightChanged(0, true);
			mInputViewHeight = 0;
			closeEditBox();
		} else {
			OnInputFinish(editText.getText().toString(), false);
			OnHeightChanged(0, true);
			mInputViewHeight = 0;
			mInputViewDialog.cancel();
		}
	}

	/**
	 * Posted to the UI thread and does nothing if no edit box dialog exists; nulling both fields
	 * lets showInputView accept a new request.
	 */
	public void closeEditBox() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mEditTextDialog != null) {
					InputMethodManager imm = (InputMethodManager) m_activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

					ViewGroup parent = (ViewGroup) mEditText.getParent();
					if (parent != null)
						parent.removeView(mEditText);
					parent = (ViewGroup) mEditTextView.getParent();
					if (parent != null)
						parent.removeView(mEditTextView);

					mEditTextDialog.cancel();
					mEditTextDialog = null;
					mEditText = null;
				}
			}
		});
	}

	public native static void NativeRegisterClass();

	/**
	 * isforce is true only when closeInputView ends input, and false when the user finishes it.
	 */
	public native static void OnInputFinish(String str, boolean isforce);

	public native static void OnTextChanged(String str);

	/**
	 * reset is false only on the closeInputView path; the user and dismiss paths pass true.
	 */
	public native static void OnHeightChanged(float heightValue, boolean reset);

	public void createEditBox(final String text, final int px, final int py, final int w, final int h, final int color,
			final int returnType, final int maxLength, final int inputTypeFlags, final int dh, final boolean followsKeyboard) {
		// Stored on the caller's thread before the UI work runs, so the layout listener can read
		// them once the box is shown.
		mEditTextDH = dh;
		mEditTextFollowsKeyboard = followsKeyboard;
		mEditTextTop = py;
		Log.d("createEditBox", String.format("%d - %d", w, h));
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditTextDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

					@Override
					public boolean onTouchEvent(MotionEvent event) {
						OnHeightChanged(0, true);
						mInputViewHeight = 0;
						closeEditBox();
						return true;
					}
				};
				mEditTextDialog.setCanceledOnTouchOutside(true);

				Window window = mEditTextDialog.getWindow();
				mEditText = new MessiahEditBox(m_activity.getApplicationContext());
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.setBackgroundColor(Color.TRANSPARENT);
				mEditText.setSingleLine();
				// returnType 1 means send, 2 none, 3 go, and anything else done; the extract-UI
				// and fullscreen flags keep the keyboard from covering the game with its own
				// editor.
				if (returnType == 1)
					mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI
							| EditorInfo.IME_FLAG_NO_FULLSCREEN);
				else if (returnType == 2)
					mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
							| EditorInfo.IME_FLAG_NO_FULLSCREEN);
				else if (returnType == 3)
					mEditText.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI
							| EditorInfo.IME_FLAG_NO_FULLSCREEN);
				else
					mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
							| EditorInfo.IME_FLAG_NO_FULLSCREEN);

				mEditText.setInputType(inputTypeFlags);

				if (maxLength > 0) {
					mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				}

				mEditText.setPadding(0, 0, 0, 0);
				// The text is 2 px smaller than h, and the box itself is 2h tall.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h - 2);
				// color is packed as RGBA
				mEditText.setTextColor(Color.argb((255 & color), (255 & (color >> 24)), (255 & (color >> 16)),
						(255 & (color >> 8))));

				mEditText.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					public void afterTextChanged(final Editable s) {
						OnTextChanged(mEditText.getText().toString());
					}
				});

				mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						Log.d("initInputView", String.format("actionId: %d", actionId));
						if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
								|| actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_GO)
						{
							inputFinish();
							return true;
						}
						return false;
					}
				});
				mEditText.setText(text);
				// Puts the cursor after the initial text, as kept by the length filter.
				mEditText.setSelection(mEditText.getText().length());

				mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = px;
				// Centers the 2h-tall box on py; for example py 500 and h 40 give topMargin 480
				// and height 80.
				mLayoutParams.topMargin = py - h / 2;
				mLayoutParams.width = w;
				mLayoutParams.height = h * 2;
				mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				mEditTextViewGroup.addView(mEditText, mLayoutParams);
				mEditTextDialog.setContentView(mEditTextView, mLayoutParams);

				mEditTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						InputMethodManager manager = ((InputMethodManager) m_activity
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						manager.showSoftInput(mEditText, 0);
					}
				});

				// Together with showSoftInput in the show listener, this asks for the keyboard as
				// soon as the dialog gains focus.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				mEditText.requestFocus();
				mEditTextDialog.show();

			}
		});

	}

	/**
	 * Returns false only while an edit box is already open; the dialog path returns true even when
	 * it was already showing.
	 */
	public boolean showInputView(final String titleString, final int vk_type, final int returnType,
			final int maxLength, final int multiswitch, final int px, final int py, final int w, final int h,
			final int dh, final int color) {
		if (mEditTextDialog != null) {
			Log.e("showInputView", "Cannot show input view more than once.");
			return false;
		}

		/*
		 * VK_TYPE
		 * 0:键盘
		 * 1:带数字的键盘
		 * 2:带字母的键盘
		 * 3:带字母数字的键盘
		 * 4:邮件字母数字的键盘
		 * 5:密码键盘
		 */
		m_vk_type = getInputType(vk_type);

		/*
		 * MULTI_SWITCH
		 * bits 0-1	fixed mode (0: at bottom, 3: edit box moves above the keyboard)
		 * bit 2	hint edit
		 * bit 3	no suggestions
		 */
		boolean isHint = (multiswitch & (1 << 2)) != 0;
		// Only fixed mode 0 anchors the dialog at the bottom, and only mode 3 makes the edit box
		// follow the keyboard; modes 1 and 2 do neither. For example multiswitch 12 turns on hint
		// and no suggestions in mode 0.
		int fixedFlag = (multiswitch & 3);
		boolean bottom = (fixedFlag == 0);
		int inputType = (multiswitch & (1 << 3)) != 0
				? m_vk_type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : m_vk_type;

		// Positive width and height select the positioned edit box; otherwise the full-width
		// dialog is used.
		if (w > 0 && h > 0) {
			// In hint mode the edit box starts empty, and titleString is not shown in it at all.
			createEditBox(isHint ? "" : titleString, px, py, w, h, color, returnType, maxLength,
					inputType, dh, fixedFlag == 3);
		} else {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    // extra padding for notch screens
                    if (mPlatform.hasNotchInScreen())
                        editText.setPadding(100, 0, 50, 0);
                    else
                        editText.setPadding(0, 0, 20, 0);

					Window window = mInputViewDialog.getWindow();
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					// The dialog is shown before its window attributes are changed, which lets the
					// bar's measured height be used for placement.
					mInputViewDialog.show();

					linearLayout.measure(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					WindowManager.LayoutParams wl = window.getAttributes();
					wl.gravity = Gravity.TOP;
					wl.x = 0;
					// At the bottom the dialog sits two bar heights above the root view's bottom;
					// otherwise y is -10000, which the layout listener leaves alone because it
					// only moves dialogs with y of 0 or more.
					wl.y = bottom ? m_activity.getWindow().peekDecorView().getRootView().getRootView().getHeight()
							- linearLayout.getMeasuredHeight() * 2 : -10000;
					wl.dimAmount = 0f;
					DisplayMetrics dm = new DisplayMetrics();
					m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					wl.width = dm.widthPixels;
					// The flags let the window extend past the screen limits so the negative y can
					// take effect, while the dim amount of 0 keeps FLAG_DIM_BEHIND from darkening
					// the game.
					wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_FULLSCREEN;
					window.setAttributes(wl);

					if (returnType == 1)
						editText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI
								| EditorInfo.IME_FLAG_NO_FULLSCREEN);
					else if (returnType == 2)
						editText.setImeOptions(EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
								| EditorInfo.IME_FLAG_NO_FULLSCREEN);
					else if (returnType == 3)
						editText.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI
								| EditorInfo.IME_FLAG_NO_FULLSCREEN);
					else
						editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
								| EditorInfo.IME_FLAG_NO_FULLSCREEN);

					// Hint mode clears the field so that the title shows as greyed hint text;
					// otherwise the title is the initial text, with the cursor placed after it.
					if (isHint) {
						editText.setText("");
						editText.setHint(titleString);
					} else {
						editText.setText(titleString);
						editText.setSelection(editText.getText().toString().length());
					}
					editText.setInputType(inputType);
					editText.requestFocus();

					if (maxLength > 0) {
						editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
					}
				}
			});
		}

		return true;
	}

	/**
	 * Returns false without notifying native code when the recorded height is already 0; otherwise
	 * it reports the current text with isforce true and closes the input that is open.
	 */
	public boolean closeInputView() {
		if (mEditTextDialog != null) {
			if (mInputViewHeight == 0)
				return false;
			OnHeightChanged(0, false);
			mInputViewHeight = 0;
			OnInputFinish(mEditText.getText().toString(), true);
			closeEditBox();
		} else {
			if (mInputViewHeight == 0)
				return false;

			OnHeightChanged(0, false);
			mInputViewHeight = 0;

			OnInputFinish(editText.getText().toString(), true);
			mInputViewDialog.cancel();
		}
		return true;
	}

	/**
	 * Both bounds come from the visible display frame on the latest layout pass with a
	 * non-negative height.
	 */
	public int getKeyboardLeft() {
		return mKeyboardLeft;
	}

	public int getKeyboardRight() {
		return mKeyboardRight;
	}

	/**
	 * vk_type 1 gives the number class, 4 email text, 5 password text, and 0, 2, 3 or any other
	 * value plain text.
	 */
	private int getInputType(int vk_type) {
		int lInputType;
		switch (vk_type) {
			case 0:
			case 2:
			case 3:
				lInputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 1:
				lInputType = InputType.TYPE_CLASS_NUMBER;
				break;
			case 4:
				lInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case 5:
				lInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			default:
				lInputType = InputType.TYPE_CLASS_TEXT;
				break;
		}
		return lInputType;
	}
}
