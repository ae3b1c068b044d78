/*
 * DataBasketball holds raw nested string arrays with no named columns. match_history, future_match
 * and league_score are three levels deep (groups of rows of cells), while fight_history and panlu
 * are two levels deep (rows of cells).
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MatchDataBasketballResponse  extends BasicResponse {

	private static final long serialVersionUID = 6260645676557069504L;
    @Expose
    public DataBasketball data;

    public static class DataBasketball {
        @Expose
        public ArrayList<ArrayList<ArrayList<String>>> match_history;

        @Expose
        public ArrayList<ArrayList<String>> fight_history;

        @Expose
        public ArrayList<ArrayList<ArrayList<String>>> future_match;

        @Expose
        public ArrayList<ArrayList<ArrayList<String>>> league_score;

        @Expose
        public ArrayList<ArrayList<String>> panlu;
    }
}
