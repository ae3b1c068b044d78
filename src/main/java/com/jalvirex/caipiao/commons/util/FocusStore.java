/*
 * Keeps the followed ids for two focus types in two SharedPreferences files, each as one
 * Gson-serialized FocusState under the key mid. Response handlers turn server follow lists into a
 * FocusState holding only entries whose follow status is 1 and overwrite the stored one;
 * getFocusState and isFocused read it back. A type other than 1 or 2 is ignored on save and yields
 * null on read.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.entity.FocusState;
import com.jalvirex.caipiao.response.FocusResponse;
import com.jalvirex.caipiao.response.SetFocusResponse;

import java.util.ArrayList;

public class FocusStore {
	/**
	 * Type 1 store; its editor is created once and shared by every type 1 save.
	 */
	private final static SharedPreferences focusPrefs = XSHApplication.instance.getSharedPreferences("focus_prefer_V2", Context.MODE_PRIVATE);
	private final static SharedPreferences.Editor focusEditor = focusPrefs.edit();

	private final static SharedPreferences basketballPrefs = XSHApplication.instance.getSharedPreferences("focus_baskerball_prefer_V2", Context.MODE_PRIVATE);
	private final static SharedPreferences.Editor basketballEditor = basketballPrefs.edit();

	private static Gson gson = new Gson();

	/**
	 * 获取当前焦点
	 * @param type 焦点类型（1 或 2）
	 * @return FocusState
	 */
	public static FocusState getFocusState(int type){
		String state = "";
		if(type == 1){
			state=  focusPrefs.getString("mid", "");
		}else if(type ==2){
			state = basketballPrefs.getString("mid", "");
		}
		FocusState focusState = null;
		// Nothing stored yet, or an unknown type, yields null rather than an empty state.
		if(!"".equals(state)){
			focusState = gson.fromJson(state, FocusState.class);
		}
		return focusState;
	}

	/**
	 * 判断是否已经设置为焦点
	 * @param id 要查找的 id
	 * @param type 焦点类型（1 或 2）
	 * @return true or false
	 */
	public static boolean isFocused(String id ,int type){
		FocusState state = getFocusState(type);
		if (null != state){
			int size = state.focusS.size();
			// Linear scan of the stored ids using id.equals, so id must not be null.
			for (int i = 0; i < size; i ++){
				if(id.equals(state.focusS.get(i).id))
					return true;
			}
		}
		return false;
	}

	/**
	 *保存焦点用户
	 * @param response response
	 * @param type 未使用，固定保存为类型 1
	 */
   public static void saveFocusFromSetResponse(SetFocusResponse response, int type) {
	   FocusState foucs = new FocusState();
	   // The list is created only if the FocusState constructor left it null.
	   if (null == foucs.focusS) {
		   foucs.focusS = new ArrayList<FocusState.FocusS>();
	   }
	   int size = response.data.size();
	   if (0 != size) {
		   // data is a list of lists; all inner lists are flattened into one id list, and the
		   // result always goes to type 1.
		   for (int j = 0; j < size; j++){
			   for (int i = 0; i < response.data.get(j).size(); i++) {
				   if(response.data.get(j).get(i).getFollow_status() != null && "1".equals(response.data.get(j).get(i).getFollow_status())){
					   FocusState.FocusS f = new FocusState.FocusS();
					   f.id = response.data.get(j).get(i).getMid();
					   foucs.focusS.add(f);
				   }
			   }
		   }
	   }

     saveFocusState(foucs, 1);
   }

	/**
	 * 保存焦点用户
	 * @param response response
	 * @param type 焦点类型（1 或 2）
	 */
	public static void saveFocusFromResponse(FocusResponse response,int type) {
		FocusState foucs = new FocusState();
		if (null == foucs.focusS) {
			foucs.focusS = new ArrayList<FocusState.FocusS>();
		}
		for (int i = 0 ;i < response.data.size();i ++){
			if(response.data.get(i).getFollow_status() != null && "1".equals(response.data.get(i).getFollow_status())){
				FocusState.FocusS f = new FocusState.FocusS();
				f.id = response.data.get(i).mid;
				foucs.focusS.add(f);
			}
		}
		// Each save replaces the whole stored list, so ids missing from this response are no
		// longer focused.
		saveFocusState(foucs,type);
	}

	/**
	 * 保存用户焦点
	 * @param foucs foucs
	 * @param type 焦点类型（1 或 2）
	 */
	public static void saveFocusState(FocusState foucs,int type) {
		if (type == 1) {
			focusEditor.putString("mid", gson.toJson(foucs)).apply();
		}else if(type ==2){
			basketballEditor.putString("mid", gson.toJson(foucs)).apply();
		}
	}

}
