/*
 * Gson model of the reply listing a match's analyses and notes. data holds Analysis entries, each
 * with two AnalysisData lists of the same shape, and every AnalysisData carries its Author. Counts
 * and flags arrive as strings, except show_add_button, which is an int.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A match's analyses and notes, and whether the user may add one.
 */
public class MatchAnalysisResponse extends BasicResponse {

	private static final long serialVersionUID = 1L;

	@Expose
	public ArrayList<Analysis> data;

	public static class Analysis {
		@Expose
		public ArrayList<AnalysisData> analysis_data;
		@Expose
		public ArrayList<AnalysisData> analysis_note;
		/** 1 when the user may add an analysis */
		@Expose
		public int show_add_button;
	}

	public static class AnalysisData {
		@Expose
		public String id;
		@Expose
		public String category;
		@Expose
		public String team_id;
		@Expose
		public String content;
		@Expose
		public String create_time;
		/**
		 * Counts are kept as the strings received. Parse them before comparing, since as text "10"
		 * sorts before "9".
		 */
		@Expose
		public String point_up_num;
		@Expose
		public String point_down_num;
		/** "1" when the user has pointed it up (down) */
		@Expose
		public String has_pointed_up;
		@Expose
		public String has_pointed_down;
		@Expose
		public String reward_amount;
		/**
		 * The getters return the parsed fields as they are; user stays null when the reply has no
		 * user object.
		 */
		@Expose
		public Author user;

		public String getId() {
			return id;
		}

		public String getCategory() {
			return category;
		}

		public String getTeam_id() {
			return team_id;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getPoint_up_num() {
			return point_up_num;
		}

		public String getPoint_down_num() {
			return point_down_num;
		}

		public String getHas_pointed_up() {
			return has_pointed_up;
		}

		public String getHas_pointed_down() {
			return has_pointed_down;
		}

		public String getReward_amount() {
			return reward_amount;
		}

		public Author getUser() {
			return user;
		}
	}

	public static class Author {
		@Expose
		public String uid;
		@Expose
		public String nick_name;
		@Expose
		public String avatar;

		public String getUid() {
			return uid;
		}

		public String getNick_name() {
			return nick_name;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
