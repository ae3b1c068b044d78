/*
 * Holds match statistics as typed rows rather than raw string tables: data is one Data object.
 * league_score and match_history are lists of lists, so each outer entry is a group of LeagueScore
 * or FightHistory rows. cup_ranking and fight_history are flat lists, and future_three_match again
 * nests lists of FutureThreeMatch. The four row classes are non-static inner classes whose string
 * fields take their JSON keys from their own names. Their getters and setters read and write those
 * same public fields, so either access path sees the same value.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MatchDataResponse extends BasicResponse{

	/**
	 * Same number as MatchDataBasketballResponse; serialization checks this id per class, so the
	 * match does no harm.
	 */
	private static final long serialVersionUID = 6260645676557069504L;
	@Expose
	public Data data;
	
	/**
	 * Static nested, so it can be created without an enclosing MatchDataResponse; the row types
	 * below cannot.
	 */
	public static class Data{

		/**
		 * The outer list holds groups and the inner lists hold LeagueScore rows. For example, two
		 * groups of three rows give league_score.size()==2 and league_score.get(0).size()==3.
		 */
		@Expose
		public ArrayList<ArrayList<LeagueScore>> league_score;
		
		/**
		 * An int, so a missing key leaves 0; unlike the lists around it, it has no getter.
		 */
		@Expose
		public int league_score_more;
		
        /**
         * A flat list with one CupRanking per entry, unlike the nested league_score.
         */
        @Expose
        public ArrayList<CupRanking> cup_ranking;

        @Expose
        public ArrayList<FightHistory> fight_history;

        /**
         * The same FightHistory row type as fight_history, but grouped one list deeper.
         */
        @Expose
        public ArrayList<ArrayList<FightHistory>> match_history;

        /**
         * Each inner list holds FutureThreeMatch rows, one group per outer entry.
         */
        @Expose
        public ArrayList<ArrayList<FutureThreeMatch>> future_three_match;
        
        /**
         * Returns the stored list itself, not a copy, so edits through it change this Data.
         */
        public ArrayList<ArrayList<LeagueScore>> getLeague_score() {
			return league_score;
		}

		/**
		 * Replaces the reference only; it makes no copy and no null check.
		 */
		public void setLeague_score(ArrayList<ArrayList<LeagueScore>> league_score) {
			this.league_score = league_score;
		}

        public ArrayList<CupRanking> getCup_ranking() {
            return cup_ranking;
        }

        public void setCup_ranking(ArrayList<CupRanking> cup_ranking) {
            this.cup_ranking = cup_ranking;
        }

        public ArrayList<FightHistory> getFight_history() {
            return fight_history;
        }

        public void setFight_history(ArrayList<FightHistory> fight_history) {
            this.fight_history = fight_history;
        }

        public ArrayList<ArrayList<FightHistory>> getMatch_history() {
            return match_history;
        }

        public void setMatch_history(ArrayList<ArrayList<FightHistory>> match_history) {
            this.match_history = match_history;
        }

        public ArrayList<ArrayList<FutureThreeMatch>> getFuture_three_match() {
            return future_three_match;
        }

        public void setFuture_three_match(ArrayList<ArrayList<FutureThreeMatch>> future_three_match) {
            this.future_three_match = future_three_match;
        }

		/**
		 * Declared after the accessors but mapped like any other field; MatchOddResponse and
		 * MatchSquadResponse carry the same Request type.
		 */
		@Expose
		public MatchDetailResponse.Request request;
	}
	
	/**
	 * An inner class, so plain Java construction needs an enclosing instance, as in outer.new
	 * LeagueScore(). All counts, scores and rates are strings and must be parsed before comparing
	 * or summing.
	 */
	public class LeagueScore {
		@Expose
		public String type;
		
		@Expose
		public String match_all;
		
		@Expose
		public String match_win;
		
		@Expose
		public String match_draw;
		
		@Expose
		public String match_lose;
		
		@Expose
		public String score_get;
		
		@Expose
		public String score_lose;
		
		@Expose
		public String score_difference;
		
		/**
		 * Shares its key name with the list field in Data, but here it is a single string inside
		 * each row.
		 */
		@Expose
		public String league_score;
		
		@Expose
		public String league_ranking;
		
		/**
		 * A plain string; no percent or number format is enforced here.
		 */
		@Expose
		public String win_rate;

		/**
		 * The accessors below only read or write the matching public field, with no validation or
		 * conversion.
		 */
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMatch_all() {
			return match_all;
		}

		public void setMatch_all(String match_all) {
			this.match_all = match_all;
		}

		public String getMatch_win() {
			return match_win;
		}

		public void setMatch_win(String match_win) {
			this.match_win = match_win;
		}

		public String getMatch_draw() {
			return match_draw;
		}

		public void setMatch_draw(String match_draw) {
			this.match_draw = match_draw;
		}

		public String getMatch_lose() {
			return match_lose;
		}

		public void setMatch_lose(String match_lose) {
			this.match_lose = match_lose;
		}

		public String getScore_get() {
			return score_get;
		}

		public void setScore_get(String score_get) {
			this.score_get = score_get;
		}

		public String getScore_lose() {
			return score_lose;
		}

		public void setScore_lose(String score_lose) {
			this.score_lose = score_lose;
		}

		public String getScore_difference() {
			return score_difference;
		}

		public void setScore_difference(String score_difference) {
			this.score_difference = score_difference;
		}

		public String getLeague_score() {
			return league_score;
		}

		public void setLeague_score(String league_score) {
			this.league_score = league_score;
		}

		public String getLeague_ranking() {
			return league_ranking;
		}

		public void setLeague_ranking(String league_ranking) {
			this.league_ranking = league_ranking;
		}

		public String getWin_rate() {
			return win_rate;
		}

		public void setWin_rate(String win_rate) {
			this.win_rate = win_rate;
		}
	}
	
	/**
	 * Has the same match and score counting fields as LeagueScore, plus cup_ranking, cup_score and
	 * team_name. It lacks type, league_score, league_ranking and win_rate.
	 */
	public class CupRanking {
		/**
		 * A string named like the Data list cup_ranking; the two sit at different JSON levels.
		 */
		@Expose
	    public String cup_ranking;
		
		@Expose
	    public String cup_score;
		
		@Expose
	    public String match_all;
		
		@Expose
	    public String match_draw;
		
		@Expose
	    public String match_lose;
		
		@Expose
	    public String match_win;
		
		@Expose
	    public String score_difference;
		
		@Expose
	    public String score_get;
		
		@Expose
	    public String score_lose;
		
		@Expose
	    public String team_name;

		/**
		 * The accessors follow a different order from the fields, but each pair maps one-to-one to
		 * its field.
		 */
		public String getTeam_name() {
			return team_name;
		}

		public void setTeam_name(String team_name) {
			this.team_name = team_name;
		}

		public String getMatch_all() {
			return match_all;
		}

		public void setMatch_all(String match_all) {
			this.match_all = match_all;
		}

		public String getMatch_win() {
			return match_win;
		}

		public void setMatch_win(String match_win) {
			this.match_win = match_win;
		}

		public String getMatch_draw() {
			return match_draw;
		}

		public void setMatch_draw(String match_draw) {
			this.match_draw = match_draw;
		}

		public String getMatch_lose() {
			return match_lose;
		}

		public void setMatch_lose(String match_lose) {
			this.match_lose = match_lose;
		}

		public String getScore_get() {
			return score_get;
		}

		public void setScore_get(String score_get) {
			this.score_get = score_get;
		}

		public String getScore_lose() {
			return score_lose;
		}

		public void setScore_lose(String score_lose) {
			this.score_lose = score_lose;
		}

		public String getScore_difference() {
			return score_difference;
		}

		public void setScore_difference(String score_difference) {
			this.score_difference = score_difference;
		}

		public String getCup_score() {
			return cup_score;
		}

		public void setCup_score(String cup_score) {
			this.cup_score = cup_score;
		}

		public String getCup_ranking() {
			return cup_ranking;
		}

		public void setCup_ranking(String cup_ranking) {
			this.cup_ranking = cup_ranking;
		}
	}
	
	/**
	 * Shares its first seven fields with FightHistory but ends with interval instead of scores.
	 * The two types are not interchangeable, because neither extends the other.
	 */
	public class FutureThreeMatch {
		
		@Expose
        public String win_match_id;

		@Expose
        public String match_time;

		@Expose
        public String league_match_name;

		@Expose
        public String home_team_id;

		@Expose
        public String home_team_name;

		@Expose
        public String visit_team_id;

		@Expose
        public String visit_team_name;

		/**
		 * A string, not a number or time type; callers parse it.
		 */
		@Expose
        public String interval;

		public String getWin_match_id() {
			return win_match_id;
		}

		public void setWin_match_id(String win_match_id) {
			this.win_match_id = win_match_id;
		}

		public String getMatch_time() {
			return match_time;
		}

		public void setMatch_time(String match_time) {
			this.match_time = match_time;
		}

		public String getLeague_match_name() {
			return league_match_name;
		}

		public void setLeague_match_name(String league_match_name) {
			this.league_match_name = league_match_name;
		}

		public String getHome_team_id() {
			return home_team_id;
		}

		public void setHome_team_id(String home_team_id) {
			this.home_team_id = home_team_id;
		}

		public String getHome_team_name() {
			return home_team_name;
		}

		public void setHome_team_name(String home_team_name) {
			this.home_team_name = home_team_name;
		}

		public String getVisit_team_id() {
			return visit_team_id;
		}

		public void setVisit_team_id(String visit_team_id) {
			this.visit_team_id = visit_team_id;
		}

		public String getVisit_team_name() {
			return visit_team_name;
		}

		public void setVisit_team_name(String visit_team_name) {
			this.visit_team_name = visit_team_name;
		}

		public String getInterval() {
			return interval;
		}

		public void setInterval(String interval) {
			this.interval = interval;
        }
    }

	/**
	 * Used both flat in fight_history and grouped in match_history, so any change here reshapes
	 * both.
	 */
	public class FightHistory {
		@Expose
        public String win_match_id;

		@Expose
        public String match_time;

		@Expose
        public String league_match_name;

		@Expose
        public String home_team_id;

		@Expose
        public String home_team_name;

		@Expose
        public String visit_team_id;

		@Expose
        public String visit_team_name;

		/**
		 * Scores are kept as raw strings; no format is checked here.
		 */
		@Expose
        public String match_score;

		@Expose
        public String half_match_score;

		/**
		 * Keys such as rangqiu bind literally to the field name; renaming the field changes the
		 * JSON key it reads.
		 */
		@Expose
        public String rangqiu;

		@Expose
        public String rangqiu_spf;

		/**
		 * Each getter returns the field as stored, which is null when the key was absent.
		 */
		public String getWin_match_id() {
			return win_match_id;
		}

		public void setWin_match_id(String win_match_id) {
			this.win_match_id = win_match_id;
		}

		public String getMatch_time() {
			return match_time;
		}

		public void setMatch_time(String match_time) {
			this.match_time = match_time;
		}

		public String getLeague_match_name() {
			return league_match_name;
		}

		public void setLeague_match_name(String league_match_name) {
			this.league_match_name = league_match_name;
		}

		public String getHome_team_id() {
			return home_team_id;
		}

		public void setHome_team_id(String home_team_id) {
			this.home_team_id = home_team_id;
		}

		public String getHome_team_name() {
			return home_team_name;
		}

		public void setHome_team_name(String home_team_name) {
			this.home_team_name = home_team_name;
		}

		public String getVisit_team_id() {
			return visit_team_id;
		}

		public void setVisit_team_id(String visit_team_id) {
			this.visit_team_id = visit_team_id;
		}

		public String getVisit_team_name() {
			return visit_team_name;
		}

		public void setVisit_team_name(String visit_team_name) {
			this.visit_team_name = visit_team_name;
		}

		public String getMatch_score() {
			return match_score;
		}

		public void setMatch_score(String match_score) {
			this.match_score = match_score;
		}

		public String getHalf_match_score() {
			return half_match_score;
		}

		public void setHalf_match_score(String half_match_score) {
			this.half_match_score = half_match_score;
		}

		public String getRangqiu() {
			return rangqiu;
		}

		public void setRangqiu(String rangqiu) {
			this.rangqiu = rangqiu;
		}

		public String getRangqiu_spf() {
			return rangqiu_spf;
		}

		public void setRangqiu_spf(String rangqiu_spf) {
			this.rangqiu_spf = rangqiu_spf;
		}
    }
}
