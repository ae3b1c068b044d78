/*
 * Shows a dialog styled by R.style.AddAnalysisDialog that fills the whole display. It has two
 * buttons and a surrounding layout, and each gets a click listener bound to this dialog. The
 * constructor only stores the context and the three strings. onCreate inflates add_analysis, sizes
 * and centers the window, and only then wires the views.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.R;

public class AddAnalysisDialog extends Dialog {

    private Button horizontalButton;
    private Button verticalButton;
    private LinearLayout container;
    Context context;
    String titleText;
    String messageText;
    String buttonText;

    public AddAnalysisDialog(Context context, String titleText,
                             String messageText, String buttonText) {
        super(context, R.style.AddAnalysisDialog);
        this.context = context;
        this.titleText = titleText;
        this.messageText = messageText;
        this.buttonText = buttonText;
    }

    // 初始化界面控件
    private void initViews() {
        // These lookups need the layout that onCreate sets first; run earlier, findViewById
        // returns null and the setOnClickListener calls below would throw.
        horizontalButton = (Button) findViewById(R.id.btn_h);
        verticalButton = (Button) findViewById(R.id.btn_v);
        container = (LinearLayout) findViewById(R.id.layout);

        horizontalButton.setOnClickListener(new AddAnalysisFirstTeamListener(
                this));
        verticalButton.setOnClickListener(new AddAnalysisSecondTeamListener(this));
        container.setOnClickListener(new DismissButtonListener(
                this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_analysis);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Multiplying by 1 keeps the display size as it is, so a 1080 by 1920 display gives a 1080
        // by 1920 window.
        p.height = d.getHeight() * 1;
        p.width = d.getWidth() * 1;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
        initViews();
    }
}
