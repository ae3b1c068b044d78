/*
 * Screen for posting an analysis of a match: it reads the "mid" and "team_id" extras, lets the
 * user pick one of four analysis types in a radio group and type text, and submits through
 * AddAnalysisTask when the right title button is pressed. A successful response that carries an id
 * closes the screen and broadcasts ADDANALYSIS with type 2 so other screens can refresh.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.response.AddAnalysisResponse;
import com.jalvirex.caipiao.task.AddAnalysisTask;

public class AddAnalysisActivity extends BasicActivity {
    private String matchId;
    private TextView contentEdit;
    /**
     * Stays "1" until the radio group changes, so a post made without touching the group is sent
     * as type 1.
     */
    private String analysisType = "1";
    private String teamId;
    private String content;
    private RadioGroup typeGroup;

    @Override
    public void setupViews(Bundle savedInstanceState) {
        this.setTitleText(getResources().getString(R.string.match_detail_text31));
        this.setRightText("发布");
        this.setRightEnabled(true);
        this.setRightTextColor(getResources().getColor(R.color.color_ff9933));
    }

    @Override
    public View createContentView() {
        // createContentView runs before setupViews, so the extras are read first; the intent must
        // carry extras.
        matchId = getIntent().getExtras().getString("mid");
        teamId = getIntent().getExtras().getString("team_id");
        View view = LayoutInflater.from(this).inflate(R.layout.add_analysis_view, null, false);
        contentEdit = (TextView) view.findViewById(R.id.et_content);
        typeGroup = (RadioGroup) view.findViewById(R.id.rg);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Reads the group's checked id; an id outside the four cases keeps the previous
                // type.
                switch (arg0.getCheckedRadioButtonId()) {
                    case R.id.rb_1:
                        analysisType = "1";
                        break;
                    case R.id.rb_2:
                        analysisType = "2";
                        break;
                    case R.id.rb_3:
                        analysisType = "3";
                        break;
                    case R.id.rb_4:
                        analysisType = "4";
                        break;
                }
            }
        });
        return view;
    }

    @Override
    protected void onButtonClick(View clickedView) {

    }

    @Override
    protected void onBackClick(View clickedView) {
        CommonUtils.hideKeyboard(this, contentEdit);
        super.onBackClick(clickedView);
    }

    @Override
    protected void onRightClick(View clickedView) {
        // Returns silently when an id or the type is missing, or (below) when the text is empty;
        // no message is shown.
        if (matchId == null || analysisType == null || teamId == null)
            return;
        content = contentEdit.getText().toString();
        if (content == null || "".equals(content))
            return;
        CommonUtils.hideKeyboard(this, contentEdit);
        // true asks the task to show its loading indicator during the request.
        submitAnalysis(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Hiding the keyboard on destroy covers exits other than the back button.
        CommonUtils.hideKeyboard(this, contentEdit);
        super.onDestroy();
    }

    private void submitAnalysis(boolean showLoading) {
        new AddAnalysisTask(this, showLoading, matchId, analysisType, content, teamId) {

            @Override
            protected void onSuccess(AddAnalysisResponse resp) {
                // An empty data list or a first item without an id leaves the screen open.
                if (resp.data.size() == 0 || resp.data.get(0).id == null)
                    return;
                finish();
                // The broadcast is sent right after finish(), carrying type 2 for receivers of the
                // ADDANALYSIS action.
                Intent intent = new Intent("com.jalvirex.caipiao.ADDANALYSIS");
                intent.putExtra("type", 2);
                sendBroadcast(intent);
            }
        }.execute();
    }
}
