/*
 * Screen for saving a note on a match: it reads the "mid" extra, takes the typed text and submits
 * it through AddAnalysisTask2 when the right title button ("保存") is pressed. On a response
 * carrying an id it closes, broadcasts ADDANALYSIS with type 2, marks the match's schedule note as
 * read in OperationDataManager and broadcasts RECEIVER with change set to true.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.AddAnalysisResponse;
import com.jalvirex.caipiao.task.AddAnalysisTask2;

public class AddNoteActivity extends BasicActivity {
    private String matchId;
    private TextView contentEdit;
    private String content;

    @Override
    public void setupViews(Bundle savedInstanceState) {
        this.setTitleText(getResources().getString(R.string.note));
        this.setRightText("保存");
        this.setRightEnabled(true);
        this.setRightTextColor(getResources().getColor(R.color.color_ff9933));
    }

    @Override
    public View createContentView() {
        matchId = getIntent().getExtras().getString("mid");
        View view = LayoutInflater.from(this).inflate(R.layout.add_analysis_note, null, false);
        contentEdit = (TextView) view.findViewById(R.id.et_content);
        return view;
    }

    @Override
    protected void onButtonClick(View clickedView) {

    }

    @Override
    protected void onRightClick(View clickedView) {
        // Without a match id, or (below) with empty text, nothing is submitted and no message is
        // shown.
        if (matchId == null)
            return;
        content = contentEdit.getText().toString();
        if (content == null || "".equals(content))
            return;
        CommonUtils.hideKeyboard(this, contentEdit);
        submitNote(true);
    }

    @Override
    protected void onBackClick(View clickedView) {
        CommonUtils.hideKeyboard(this, contentEdit);
        super.onBackClick(clickedView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        CommonUtils.hideKeyboard(this, contentEdit);
        super.onDestroy();
    }

    private void submitNote(boolean showLoading) {
        new AddAnalysisTask2(this, showLoading, matchId, content) {

            @Override
            protected void onSuccess(AddAnalysisResponse resp) {
                // An empty data list or a first item without an id means nothing is saved on
                // screen: the activity stays open and no broadcast is sent.
                if (resp.data.size() == 0 || resp.data.get(0).id == null)
                    return;
                finish();
                Intent intent = new Intent("com.jalvirex.caipiao.ADDANALYSIS");
                intent.putExtra("type", 2);
                sendBroadcast(intent);

                // Marking the note read before the RECEIVER broadcast means receivers already see
                // the updated read state when they react to change=true.
                OperationDataManager.getInstance().markScheduleNoteRead(matchId);
                Intent intent2 = new Intent("com.jalvirex.caipiao.RECEIVER");
                intent2.putExtra("change", true);
                sendBroadcast(intent2);
            }
        }.execute();
    }
}
