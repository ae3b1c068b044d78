/*
 * Lists IndentityInfo records under data. Each record nests one IndentityCardInfo object under the
 * withdrawal_info key, so the JSON must carry an object there, not a string.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class IndentityResponse extends BasicResponse {
	private static final long serialVersionUID = -3246682374326217345L;

	@Expose
	public ArrayList<IndentityInfo> data;
	
	public class IndentityInfo {

        @Expose
        public String nick_name;

        @Expose
        public String uid;
        
        @Expose
        public String phone;
        
        @Expose
        public String email;
        
        @Expose
        public String avatar;
        
        @Expose
        public String gender;
        
        @Expose
        public String birthday;
        
        @Expose
        public String is_verified;
        
        @Expose
        public String tip_message;
        
        /**
         * The field name is the JSON key; renaming it breaks binding of the nested card object.
         */
        @Expose
        public IndentityCardInfo withdrawal_info;
        
        /**
         * Both balances arrive as strings and need parsing before any sum or comparison.
         */
        @Expose
        public String master_balance;
        
        @Expose
        public String slave_balance;
	}
	
	/**
	 * Used in this file only as the type of withdrawal_info; all of its fields are strings.
	 */
	public class IndentityCardInfo{
		   @Expose
	        public String user_real_name;
		   
		   @Expose
	        public String id_card_no;
		   
		   @Expose
	        public String bank_name;
		   
		   @Expose
	        public String bank_card_no;
		   
		   @Expose
	        public String bank_branch;
		   
		   @Expose
	        public String bank_province;
		   
		   @Expose
	        public String bank_city;
	}
}
