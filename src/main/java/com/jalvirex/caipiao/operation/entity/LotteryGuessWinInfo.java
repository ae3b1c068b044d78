/*
 * Pairs one GuessWinResponse.WinInfo with a selection flag that starts false and changes only
 * through setSelectStatus.
 */
package com.jalvirex.caipiao.operation.entity;

import com.jalvirex.caipiao.response.GuessWinResponse;

public class LotteryGuessWinInfo {
	
	public GuessWinResponse.WinInfo winInfo;
	
	private boolean isSelected = false;
	
	public LotteryGuessWinInfo(GuessWinResponse.WinInfo winInfo){
		this.winInfo = winInfo;
	}
	
	public void setSelectStatus(boolean status){
		this.isSelected = status;
	}
	
	public boolean getSelectStatus(){
		return isSelected;
	}
}
