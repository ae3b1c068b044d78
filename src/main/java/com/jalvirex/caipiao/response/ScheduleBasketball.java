/*
 * Holds one basketball match row, filled either by Gson from the @Expose fields or by setData from
 * a split string array. setData copies only seventeen fields from the array. Names, league,
 * pictures and the boolean, int and long fields keep whatever they already held.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ScheduleBasketball implements Serializable {

	private static final long serialVersionUID = 9052496476795008858L;
	@Expose
	public String event_no;
	@Expose
	public String id;// ID
	@Expose
	public String explain;
	@Expose
	public String rf;
	@Expose
	public String status;
	@Expose
	public String remain_time;
	@Expose
	public String league_name;
	@Expose
	public String league_id;
	@Expose
	public String league_priority;
	@Expose
	public String match_time;
	@Expose
	public String home_name;
	@Expose
	public String home_pic;
	@Expose
	public String away_name;
	@Expose
	public String away_pic;
	@Expose
	public String home_score;
	@Expose
	public String away_score;
	@Expose
	public String home_1st;
	@Expose
	public String home_2nd;
	@Expose
	public String home_3rd;
	@Expose
	public String home_4th;
	@Expose
	public String home_ot;
	@Expose
	public String away_1st;
	@Expose
	public String away_2nd;
	@Expose
	public String away_3rd;
	@Expose
	public String away_4th;
	@Expose
	public String away_ot;
	@Expose
	public String follow_status;
	@Expose
	public String buy_status;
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
	@Expose
	public long hightTime;

	/**
	 * Copies by fixed position and needs at least 17 entries; a shorter array throws
	 * ArrayIndexOutOfBoundsException partway through, leaving the earlier fields already
	 * overwritten. Period scores alternate home then away: ss[7] and ss[8] set home_1st and
	 * away_1st, up to ss[15] and ss[16] for the ot pair.
	 */
	public void setData(String[] ss) {
		id = ss[0];
		status = ss[1];
		remain_time = ss[2];
		explain = ss[3];
		rf = ss[4];
		home_score = ss[5];
		away_score = ss[6];
		home_1st = ss[7];
		away_1st = ss[8];
		home_2nd = ss[9];
		away_2nd = ss[10];
		home_3rd = ss[11];
		away_3rd = ss[12];
		home_4th = ss[13];
		away_4th = ss[14];
		home_ot = ss[15];
		away_ot = ss[16];
	}
}
