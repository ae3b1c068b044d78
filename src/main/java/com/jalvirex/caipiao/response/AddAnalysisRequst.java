package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

/**
 * An analysis (mid, category, content, team_id) or a note (mid, content) to add.
 */
public class AddAnalysisRequst {

	@Expose
	public String mid;
	@Expose
	public String category;
	@Expose
	public String content;
	@Expose
	public String team_id;

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}
}
