/*
 * Shows a floating, borderless-capable text-input dialog over an Activity and reports what the
 * user types to a JavaScript layer through the plugin named "Egret". The constructor inflates the
 * layout, records the EditText's original padding, background, layout rule and font, and wires
 * listeners for text changes, the Done action, back key, cancel and keyboard-driven relayout.
 * Public setters store values in fields and reapply them on the UI thread only while the dialog is
 * showing; otherwise show(true) applies all stored state after the dialog appears. The
 * m_input_finished flag, cleared by show(true), lets inputFinish send exactly one finish event per
 * session.
 */
package com.netease.xyh5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Xyqh5InputView {
	private Activity 		m_activity = null;
	private View 			m_view = null;
	private EditText 		m_editText = null;
	/**
	 * Starts true so that inputFinish does nothing until show(true) clears it.
	 */
	private boolean 		m_input_finished = true;
	private boolean		    m_borderless = false;

	private Dialog 			m_dialog = null;
	private String			m_text = null;
	private String			m_hint = null;	
	private int				m_type = InputType.TYPE_CLASS_TEXT;
	private boolean 		m_multiline = false;
	private Rect			m_location = null;
	/**
	 * Kept apart from m_location so resetLocation can return here after adjustLocation has shifted
	 * m_location.
	 */
	private Rect 			m_initLocation = null;
	private int				m_fontColor = 0;
	/**
	 * Font size is in pixels, matching getTextSize and the COMPLEX_UNIT_PX unit used in
	 * updateFont.
	 */
	private float			m_fontSize = 0;
	private int             m_defaultFontColor = 0;
	private float           m_defaultFontSize = 0;
	private Drawable        m_oldEditTextBg = null;

	/**
	 * The original padding is captured so updateBorderless can restore it after zeroing it in
	 * borderless mode.
	 */
	private int				m_paddingLeft = 0;
	private int				m_paddingRight = 0;
	private int				m_paddingTop = 0;
	private int				m_paddingBottom = 0;
	/**
	 * Holds the view id from the layout's LEFT_OF rule, or 0 when the layout sets none.
	 */
	private int				m_leftOf = 0;

	/**
	 * Zero means no length limit.
	 */
	private int             m_maxLength = 0;

	/**
	 * The activity must also be a Client, because the text-change and finish handlers cast it to
	 * fetch the Egret plugin.
	 */
	public Xyqh5InputView(final Activity _activity) {
		m_activity = _activity;

		LayoutInflater li = LayoutInflater.from(m_activity);

		m_view = li.inflate(R.layout.xyqh5inputview,  null);
		m_editText = m_view.findViewById(R.id.edit_text);
		m_paddingLeft = m_editText.getPaddingLeft();
		m_paddingRight = m_editText.getPaddingRight();
		m_paddingTop = m_editText.getPaddingTop();
		m_paddingBottom = m_editText.getPaddingBottom();
		// The rule is read before updateBorderless can remove it, so the non-borderless branch can
		// add it back.
		m_leftOf = ((RelativeLayout.LayoutParams) m_editText.getLayoutParams()).getRules()[RelativeLayout.LEFT_OF];
		
		m_editText.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the Done action ends input with _enter true, which sends "inputOnKeySend";
		        // returning true consumes the action.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	inputFinish (true);
		            return true;
		        }
		        return false;
		    }
		});

		m_editText.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole current string is sent on every change, not the changed slice, and
				// programmatic setText calls in show and setText also fire this, so JS receives
				// its own text back as {"text": ...}.
				String _text = m_editText.getText().toString();
				PluginEgret egret = (PluginEgret) ((Client)m_activity).getPlugin("Egret");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("text", _text);
					egret.sendToJS("onInputTextChanged", jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});

		m_oldEditTextBg = m_editText.getBackground();

		m_defaultFontColor = m_fontColor = m_editText.getCurrentTextColor();
		m_defaultFontSize = m_fontSize = m_editText.getTextSize();

		m_dialog = new Dialog(m_activity);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// inputFinish itself calls m_dialog.cancel(), which fires this listener again; the
				// m_input_finished guard turns that second call into a no-op.
				inputFinish(false);
				// Timer tasks run on a background thread, so hiding the keyboard is posted back to
				// the UI thread after a 10 ms delay; the timer cancels itself so its thread ends
				// after the single run.
				final Timer timer = new Timer();
		        timer.schedule(new TimerTask() {

		            @Override
		            public void run() {
		                timer.cancel();
		                m_activity.runOnUiThread(new Runnable() {
		                    public void run() {
								// The activity's window token is used because the dialog window is
								// being dismissed.
								Window window = m_activity.getWindow();
								View	decorView = window.peekDecorView();
								InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		                    }
		                });
		            }
		        }, 10);
			}
		});

		final View rootView = m_activity.getWindow().getDecorView();
		// Runs on every layout pass of the activity window and moves the input just above the
		// keyboard when one is detected.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();

				// a large difference means the soft keyboard is covering the bottom of the screen
				int heightDifference = screenHeight - r.bottom;
				if (heightDifference > 300)
				{
					// For example, a root height of 1920 and a visible bottom of 1100 give a
					// difference of 820 > 300, so the location becomes x 0, y 970 with zero size,
					// which updateLocation turns into full width and wrapped height; it also
					// becomes the resetLocation target.
					initLocation (0, r.bottom - 130, 0, 0);
				}
			}});

		m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The keyboard is requested twice, once for the EditText and once by a forced
				// toggle on the dialog's window.
				final InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_editText, 0);
				imm.toggleSoftInputFromWindow(m_view.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		m_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {		
				// Back ends input without the enter flag and is consumed, so the dialog's own back
				// handling does not run.
				if(keyCode == KeyEvent.KEYCODE_BACK)  {
					inputFinish (false);
					return true;
				}
				return false;
			}
		});

		m_dialog.setContentView(m_view);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the dialog's bounds are passed to the windows behind it instead of being
		// blocked.
		m_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		m_dialog.getWindow().getAttributes().windowAnimations = 0;
		m_dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		m_dialog.setCanceledOnTouchOutside(true);

		m_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// A system UI visibility of zero, when the bars reappear, makes the immersive
				// flags get applied again to the dialog's view.
				if (visibility == 0) {
					setSystemUIVisilityMode();
				}
			}
		});
	}

	/**
	 * From KitKat on, sticky immersive flags hide the status and navigation bars; older versions
	 * get a fixed flag value.
	 */
	public void setSystemUIVisilityMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			m_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			m_view.setSystemUiVisibility(8);
		}
	}

	/**
	 * "tel" maps to the number class, "password" to a password text variation, and any other
	 * string to plain text; the value is applied now only if visible, else at the next show.
	 */
	public void setType(String _type){
        if (_type.equals("tel")) {
            m_type = InputType.TYPE_CLASS_NUMBER;
        } else if(_type.equals("password")) {
			m_type = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
		} else {
			m_type = InputType.TYPE_CLASS_TEXT;
		}
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The multiline flag is ORed onto the stored type the same way in every place
					// the input type is set.
					if (m_multiline) {
						m_editText.setInputType(m_type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					} else {
						m_editText.setInputType(m_type);
					}
				}});
		}
	}

	public void setMultiLine(final boolean _multiline){
        // Returning on an unchanged value avoids resetting the input type, which can disturb an
        // open keyboard.
        if (m_multiline == _multiline) {
			return;
		}
		m_multiline = _multiline;
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_multiline) {
						m_editText.setInputType(m_type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					} else {
						m_editText.setInputType(m_type);
					}
			}});
		}
	}

	/**
	 * The cursor is moved to the end after replacing the text; when hidden, the value waits for
	 * show(true).
	 */
	public void setText(final String _text){
		m_text = _text;
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                m_editText.setText(m_text);
	                Editable editable = m_editText.getText();
	                if (editable != null) {
	            		m_editText.setSelection(editable.length());
	                }
	        	}});
		}
		
	}

	/**
	 * Returns the last value passed to setText, not what the user has typed since, because typing
	 * never writes m_text.
	 */
	public String getText() { 
		return m_text; 
	}

	public void show(final boolean _show){
		// Asking for the state the dialog already has does nothing.
		if (_show == m_dialog.isShowing()) {
			return;
		}
		if (_show) {
			// Cleared here, before the posted work runs, so any finish triggered afterwards is
			// reported.
			m_input_finished = false;
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Window window = m_dialog.getWindow();
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					if (m_multiline) {
						m_editText.setInputType(m_type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					} else {
						m_editText.setInputType(m_type);
					}

					// The dialog is shown first and then every stored setting is applied, because
					// setters skip the view while the dialog is hidden.
					m_dialog.show();
					updateLocation();
					updateBorderless();
					updateFont();
					updateMaxLength();

					// A null or empty m_text clears any text left from the previous session.
					if (m_text != null && m_text.length() > 0)
					{
						m_editText.setText(m_text);
						Editable editable = m_editText.getText();
						if (editable != null) {
							m_editText.setSelection(editable.length());
						}
					} else {
						m_editText.setText("");
					}
					m_editText.setFocusable(true);
					m_editText.setEnabled(true);
					m_editText.requestFocus();
					// isInLayout exists only from API 18, and a layout is requested only when one
					// is not already running.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						View view = window.getDecorView().getRootView();
						if (!view.isInLayout()) {
							view.requestLayout();
						}
					}
				}});

		} else {
			m_activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                // Hiding goes through inputFinish(false), which sends "inputOnKeyDone" and
	                // cancels the dialog.
	                inputFinish(false);
	        	}});
		}
	}

	public boolean isVisible() {
		return m_dialog.isShowing();
	}

	public void inputFinish(boolean _enter) {
		if (!m_input_finished) {
			m_input_finished = true;
			PluginEgret egret = (PluginEgret) ((Client)m_activity).getPlugin("Egret");
			// Both events carry an empty JSON object; the Done action gives "inputOnKeySend",
			// while back, cancel and show(false) give "inputOnKeyDone".
			egret.sendToJS(_enter ? "inputOnKeySend" : "inputOnKeyDone", "{}");
			m_dialog.cancel();
		}
	}

    public void initLocation(int x, int y, int w, int h){
        m_initLocation = new Rect(x, y, x + w, y + h);
        setLocation (x, y, w, h);
    }

	public void setLocation(int x, int y, int w, int h) {
		m_location = new Rect(x, y, x + w, y+h);
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	        		updateLocation();
        	}});
		}
	}

	private void updateLocation() {
		Window window = m_dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
		// These flags let the window be placed anywhere on the full screen, ignoring decor limits.
		params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.gravity = Gravity.LEFT | Gravity.TOP;
		if (m_location == null) {
			params.x = 0;
			params.y = 0;
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
		} else {
			params.x = m_location.left;
			params.y = m_location.top;
			// A zero width becomes MATCH_PARENT and a zero height WRAP_CONTENT, so a zero-size
			// rectangle spans the width at its natural height.
			params.width = m_location.width() != 0 ? m_location.width(): LayoutParams.MATCH_PARENT;
			params.height = m_location.height() != 0 ? m_location.height(): LayoutParams.WRAP_CONTENT;
		}
        window.setAttributes(params);
	}

	/**
	 * Moves the input up so its bottom sits 10 pixels above _bottomLimit and returns the shift;
	 * e.g. top 900, bottom 1000, limit 950 gives offset 60, new top 840 and height 100 kept,
	 * returning 60; it returns 0 with no location or when the input already fits.
	 */
	public int adjustLocation(int _bottomLimit) {
		if (m_location == null) {
			return 0;
		}
		if (m_location.bottom > _bottomLimit) {
			int offset = m_location.bottom - _bottomLimit + 10;
			m_location.bottom = _bottomLimit - 10;
			m_location.top -= offset;
			setLocation(m_location.left, m_location.top, m_location.width(), m_location.height());
			return offset;
		}
		return 0;
	}
	public void resetLocation() {
		// Nothing happens until initLocation has run, for example from the keyboard layout
		// listener.
		if (m_initLocation == null) {
			return;
		}
		this.setLocation(m_initLocation.left, m_initLocation.top, m_initLocation.width(), m_initLocation.height());
	}

	public void setFontSize(final float _size) {
		m_fontSize = _size;
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateFont();
				}});
		}
	}

	public float getFontSize() {
		return m_fontSize;
	}

	public void setFontColor(String _color) {
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse.
		setFontColor(Color.parseColor(_color));
	}

	public void setFontColor(final int _color) {
		m_fontColor = _color;
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateFont();
				}});
		}
	}

	public int getFontColor() {
		return m_fontColor;
	}
	
	private void updateFont() {
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_fontSize);
		m_editText.setTextColor(m_fontColor);
	}
	
	public void setBorderless(final boolean _borderless) {
		if (m_borderless == _borderless) {
			return;
		}
		m_borderless = _borderless;
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					updateBorderless();
				}});
		}
	}

	public boolean isBorderless() {
		return m_borderless;
	}

    @SuppressWarnings("deprecation")
	private void updateBorderless() {
		WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
		if (m_borderless) {
			// Both branches clear the dim-behind flag; borderless mode also drops LEFT_OF so the
			// EditText can span the row, fills the height and removes the background and padding.
			params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.LEFT_OF);
            }else {
				/*
				 * 适用于4.2以下的设备
				 */
                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            }
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			m_editText.setLayoutParams(layoutParams);
			m_editText.setBackgroundColor(Color.TRANSPARENT);
			m_editText.setPadding(0, 0, 0, 0);
			m_editText.setIncludeFontPadding(false);
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
			// The LEFT_OF rule, background and padding captured in the constructor are restored here.
			layoutParams.addRule(RelativeLayout.LEFT_OF, m_leftOf);
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			m_editText.setLayoutParams(layoutParams);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				m_editText.setBackground(m_oldEditTextBg);
			} else {
				m_editText.setBackgroundDrawable(m_oldEditTextBg);
			}
			m_editText.setPadding(m_paddingLeft, m_paddingTop, m_paddingRight, m_paddingBottom);
			m_editText.setIncludeFontPadding(true);
		}
		// The window attributes are written back so the cleared dim flag takes effect.
		m_dialog.getWindow().setAttributes(params);
	}

    public void setMaxLength(final int _max_length) {
		if (m_maxLength == _max_length) {
			return;
		}
		m_maxLength = _max_length;
		if (this.isVisible()) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateMaxLength();
			}});
		}
	}

	public int getMaxLength() {
		return m_maxLength;
	}

	private void updateMaxLength() {
        // A length of zero or less removes a limit that was set earlier.
        if (m_maxLength <= 0) {
            m_editText.setFilters(new InputFilter[0]);
            return;
        }
		// The length filter replaces any other filters set on the EditText.
		m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(m_maxLength)});
	}

}
