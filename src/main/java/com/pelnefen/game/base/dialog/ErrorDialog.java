/*
 * Non-cancelable dialog anchored to the bottom of the screen, showing a message and two buttons
 * that each dismiss it by default. The listener setters replace that default, so a new listener
 * must call dismiss itself if the dialog should close.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vallavan.lib.leto.R;

public class ErrorDialog extends Dialog {

    public ErrorDialog(@NonNull Context context) {
        super(context, R.style.LetoErrorDialog);

        // With cancel disabled, back presses and outside touches leave the dialog open; only the
        // buttons or code can close it.
        setCancelable(false);

        setContentView(R.layout.leto_error_dialog);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        messageText = findViewById(R.id.text_dialog);

        firstButton = findViewById(R.id.btn1);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        secondButton = findViewById(R.id.btn2);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setSecondButtonText(String text) {
        secondButton.setText(text);
    }

    public void setFirstButtonListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    public void setSecondButtonListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }

    /**
     * Assigned in the constructor after setContentView, so the setters above can use them at any
     * time after construction.
     */
    private TextView messageText;
    private Button firstButton;
    private Button secondButton;
}
