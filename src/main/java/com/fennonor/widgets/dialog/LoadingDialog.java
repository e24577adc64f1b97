/*
 * Progress dialog built in code: a vertical layout stacks a spinner, the message text and one
 * button whose tap dismisses the dialog.
 */
package com.fennonor.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈、提示文字和一个关闭按钮
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String message, String button) {
        super(context);
        // Back presses and outside taps do not close it, so it closes through the button or
        // through a dismiss call from the owner.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new ProgressBar(context));
        TextView messageText = new TextView(context);
        messageText.setText(message);
        layout.addView(messageText);
        Button closeButton = new Button(context);
        closeButton.setText(button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(closeButton);
        setContentView(layout);
    }
}
