/*
 * Provides a text input bar pinned to the bottom of the activity window, acting as a keyboard for
 * the page. The constructor inflates the bar once, adds it hidden to the decor view, and registers
 * this object as its text watcher, editor-action listener and global layout listener. showKeyboard
 * configures the field from JSON and reveals the bar and soft keyboard. While the bar is visible,
 * each text change sends onKeyboardInput and a confirm key sends onKeyboardConfirm, and hiding
 * sends onKeyboardComplete with the final text. onGlobalLayout keeps the bar above the soft
 * keyboard by setting its bottom margin to the height the keyboard covers.
 */
package com.vallavan.lib.leto.api.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.pelnefen.game.base.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"showKeyboard", "hideKeyboard", "updateKeyboard"})
public class KeyboardInputApi extends BaseApi implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    private EditText inputField;
    private View inputBar;
    // Set from confirmHold on every showKeyboard call, and read by onEditorAction to decide
    // whether confirming closes the bar.
    private boolean dismissOnConfirm;

    private ViewGroup rootView;

    public KeyboardInputApi(Context mContext) {
        super(mContext);
        rootView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        // Inflated without a parent; its layout params are supplied when it is added to the decor
        // view below.
        inputBar = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "R.layout.leto_input_bar"), null);
        inputField = (EditText) inputBar.findViewById(MResource.getIdByName(mContext, "R.id.input"));
        inputField.setOnEditorActionListener(this);
        inputField.addTextChangedListener(this);
        dismissOnConfirm = true;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // Initial margin only; onGlobalLayout overwrites it with the measured keyboard height on
        // the next layout pass.
        lp.bottomMargin = FloatViewHelper.getNavigationBarHeight((Activity) mContext);
        rootView.addView(inputBar, lp);
        inputBar.setVisibility(View.GONE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    public void showKeyboard(final String event, final String data, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String defaultValue = jsonObject.optString("defaultValue", "");
            // A maxLength of 0 or less removes any length limit, because the else branch clears
            // the filters.
            int maxLength = jsonObject.optInt("maxLength", 0);
            boolean multiple = jsonObject.optBoolean("multiple", false);
            boolean confirmHold = jsonObject.optBoolean("confirmHold", false);
            String confirmType = jsonObject.optString("confirmType", "done");
            // This is updated before the visibility check, so calling again while the bar is open
            // changes confirm behaviour but none of the other options.
            dismissOnConfirm = !confirmHold;
            // When the bar is already open, its text and settings are left untouched and success
            // is still reported.
            if (inputBar.getVisibility() == View.VISIBLE) {
                sessionStore.onResult(buildResult(event, 0, null));
                return;
            }
            // The text is set while the bar is still GONE, so onTextChanged does not send the
            // default value as onKeyboardInput.
            inputField.setText(defaultValue);
            // multiple allows the field to grow to four lines; otherwise it is single-line.
            inputField.setMaxLines(multiple ? 4 : 1);
            inputField.setMinLines(1);
            inputField.setSingleLine(!multiple);
            if (maxLength > 0) {
                inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            } else {
                inputField.setFilters(new InputFilter[]{});
            }
            // Any unrecognised confirmType falls back to IME_ACTION_UNSPECIFIED, which
            // onEditorAction still treats as a confirm.
            switch (confirmType) {
                case "search":
                    inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    break;
                case "done":
                    inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                case "go":
                    inputField.setImeOptions(EditorInfo.IME_ACTION_GO);
                    break;
                case "next":
                    inputField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    break;
                case "send":
                    inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    break;
                default:
                    inputField.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
                    break;
            }
            inputBar.setVisibility(View.VISIBLE);
            inputField.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            e.printStackTrace();
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    public void hideKeyboard(final String event, final String data, SessionStore sessionStore) {
        hide();
        sessionStore.onResult(buildResult(event, 0, null));
    }

    private void hide() {
        // The guard means repeated hide calls send onKeyboardComplete only once per opening.
        if (inputBar.getVisibility() == View.VISIBLE) {
            inputBar.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputBar.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            // Sent after the bar is hidden, so later text changes no longer produce
            // onKeyboardInput.
            sendValue("onKeyboardComplete", inputField.getText().toString());
        }
    }

    public void updateKeyboard(final String event, final String data, SessionStore sessionStore) {
        try {
            JSONObject param = new JSONObject(data);
            String value = param.optString("value", "");
            // While the bar is visible this setText also fires onKeyboardInput with the new value;
            // while hidden no event is sent.
            inputField.setText(value);
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            e.printStackTrace();
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getHeight();
        // The keyboard height is the root height minus the visible frame, for example 2000 - 1200
        // = 800 pixels of bottom margin.
        int softKeyboardHeight = screenHeight - r.height();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) inputBar.getLayoutParams();
        // Setting params requests another layout, which fires this listener again, so the margin
        // is applied only when it actually changes.
        if (lp.bottomMargin != softKeyboardHeight) {
            lp.bottomMargin = softKeyboardHeight;
            inputBar.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // All listed actions are handled alike; other action ids skip the confirm event and only
        // get the return value.
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
                sendValue("onKeyboardConfirm", inputField.getText().toString());
                if (dismissOnConfirm) {
                    hide();
                }
        }
        // Returns true while confirmHold is set, so the action is consumed and the bar stays open;
        // returns false after hiding.
        return !dismissOnConfirm;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made while the bar is hidden produce no event.
        if (inputBar.getVisibility() == View.VISIBLE) {
            sendValue("onKeyboardInput", s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void sendValue(String event, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put("value", value);
            ((LetoActivity) mContext).dispatchEvent(event, params.toString(), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
