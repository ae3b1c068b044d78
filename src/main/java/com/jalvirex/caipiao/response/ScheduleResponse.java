/*
 * Models a schedule reply: the response carries one MessageRes, which carries a date, a message
 * and a list of Schedule rows. Gson fills the @Expose fields, and when it is built with
 * excludeFieldsWithoutExposeAnnotation it skips unannotated fields both ways. Each level is a
 * non-static inner class, so each Schedule keeps a hidden reference to the MessageRes that holds
 * it. The getters and setters only read and write the public fields, with no checks.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleResponse extends BasicResponse {
	private static final long serialVersionUID = 5866759303676559468L;
	/**
	 * Stays null when the reply has no data key, so check it before reading the date or the list.
	 */
	@Expose
	public MessageRes data;
	
	public class MessageRes implements Serializable {
		private static final long serialVersionUID = -3762615060349764995L;
		@Expose
		public String date;
		@Expose
		public String message;
		/**
		 * May be null or empty. getData returns this same instance, so edits made through it
		 * change this response.
		 */
		@Expose
		public ArrayList<Schedule> data;

		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public ArrayList<Schedule> getData() {
			return data;
		}
		/**
		 * Stores the reference as given, so later changes to the caller's list show up here too.
		 */
		public void setData(ArrayList<Schedule> data) {
			this.data = data;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * One match row. Being an inner class, it can only be built in Java code through a
		 * MessageRes instance. Java serialization of a Schedule also writes its enclosing
		 * MessageRes, including that object's date, message and list.
		 */
		public class Schedule implements Serializable {
			private static final long serialVersionUID = 9052496476795008858L;
			@Expose
			public String id;
			@Expose
			public String mid;
			@Expose
			public String md;
			@Expose
			public String mt;
			@Expose
			public String start_time;
			@Expose
			public String state;
			@Expose
			public String hn;
			@Expose
			public String vn;
			@Expose
			public String h_league_ranking;
			@Expose
			public String v_league_ranking;
			@Expose
			public String league_short_name;
			@Expose
			public String hflag;
			@Expose
			public String vflag;
			@Expose
			public String hg;
			@Expose
			public String vg;
			@Expose
			public String hhg;
			@Expose
			public String hvg;
			@Expose
			public String t1RedCard;
			@Expose
			public String t2RedCard;
			@Expose
			public String t1YellowCard;
			@Expose
			public String t2YellowCard;
			@Expose
			public String event_no;
			@Expose
			public String rangqiu_str;
			@Expose
			public String follow_status;
			@Expose
			public String buy_status;
			@Expose
			public String start_time_str;
			/**
			 * These numeric and boolean fields are primitives. A key missing from the JSON leaves
			 * them at 0 or false, never null, unlike the String fields.
			 */
			@Expose
			public int league_priority;
			@Expose
			public int single;
			@Expose
			public boolean is_home;
			@Expose
			public boolean is_away;
			@Expose
			public boolean needHight;
			@Expose
			public boolean justFinish;
			/**
			 * A long, so values beyond int range survive parsing; it is 0 when absent.
			 */
			@Expose
			public long hightTime;
			/**
			 * Read as ints. Gson fails on a JSON value that is neither a number nor a numeric
			 * string.
			 */
			@Expose
			public int is_jingcai;
			@Expose
			public int is_beidan;
			@Expose
			public int is_neutral;
			@Expose
			public int note_status;

			/**
			 * Accessors cover only the String fields. The int, boolean and long fields are reached
			 * directly as public fields.
			 */
			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getMid() {
				return mid;
			}

			public void setMid(String mid) {
				this.mid = mid;
			}

			public String getMd() {
				return md;
			}

			public void setMd(String md) {
				this.md = md;
			}

			public String getMt() {
				return mt;
			}

			public void setMt(String mt) {
				this.mt = mt;
			}

			public String getStart_time() {
				return start_time;
			}

			public void setStart_time(String start_time) {
				this.start_time = start_time;
			}

			public String getState() {
				return state;
			}

			public void setState(String state) {
				this.state = state;
			}

			public String getHn() {
				return hn;
			}

			public void setHn(String hn) {
				this.hn = hn;
			}

			public String getVn() {
				return vn;
			}

			public void setVn(String vn) {
				this.vn = vn;
			}

			public String getH_league_ranking() {
				return h_league_ranking;
			}

			public void setH_league_ranking(String h_league_ranking) {
				this.h_league_ranking = h_league_ranking;
			}

			public String getV_league_ranking() {
				return v_league_ranking;
			}

			public void setV_league_ranking(String v_league_ranking) {
				this.v_league_ranking = v_league_ranking;
			}

			public String getLeague_short_name() {
				return league_short_name;
			}

			public void setLeague_short_name(String league_short_name) {
				this.league_short_name = league_short_name;
			}

			public String getHflag() {
				return hflag;
			}

			public void setHflag(String hflag) {
				this.hflag = hflag;
			}

			public String getVflag() {
				return vflag;
			}

			public void setVflag(String vflag) {
				this.vflag = vflag;
			}

			public String getHg() {
				return hg;
			}

			public void setHg(String hg) {
				this.hg = hg;
			}

			public String getVg() {
				return vg;
			}

			public void setVg(String vg) {
				this.vg = vg;
			}

			public String getHhg() {
				return hhg;
			}

			public void setHhg(String hhg) {
				this.hhg = hhg;
			}

			public String getHvg() {
				return hvg;
			}

			public void setHvg(String hvg) {
				this.hvg = hvg;
			}

			public String getT1RedCard() {
				return t1RedCard;
			}

			public void setT1RedCard(String t1RedCard) {
				this.t1RedCard = t1RedCard;
			}

			public String getT2RedCard() {
				return t2RedCard;
			}

			public void setT2RedCard(String t2RedCard) {
				this.t2RedCard = t2RedCard;
			}

			public String getT1YellowCard() {
				return t1YellowCard;
			}

			public void setT1YellowCard(String t1YellowCard) {
				this.t1YellowCard = t1YellowCard;
			}

			public String getT2YellowCard() {
				return t2YellowCard;
			}

			public void setT2YellowCard(String t2YellowCard) {
				this.t2YellowCard = t2YellowCard;
			}

			public String getEvent_no() {
				return event_no;
			}

			public void setEvent_no(String event_no) {
				this.event_no = event_no;
			}

			public String getRangqiu_str() {
				return rangqiu_str;
			}

			public void setRangqiu_str(String rangqiu_str) {
				this.rangqiu_str = rangqiu_str;
			}

			public String getFollow_status() {
				return follow_status;
			}

			public void setFollow_status(String follow_status) {
				this.follow_status = follow_status;
			}

			public String getBuy_status() {
				return buy_status;
			}

			public void setBuy_status(String buy_status) {
				this.buy_status = buy_status;
			}

			public String getStart_time_str() {
				return start_time_str;
			}

			public void setStart_time_str(String start_time_str) {
				this.start_time_str = start_time_str;
			}
		}
	}
}
