/*
 * Holds a three-state dan marker that starts at INVALID and resets to it; getStatusValue turns
 * only CHECKED into 1, and both other states into 0.
 */
package com.jalvirex.caipiao.operation.entity;

import com.google.gson.annotations.Expose;

public class DanStatus {
	
	@Expose
	private LotteryDanStatus status = LotteryDanStatus.INVALID;
	
	public LotteryDanStatus getStatus() {
		return status;
	}
	public void setStatus(LotteryDanStatus status) {
		this.status = status;
	}
	
	public enum LotteryDanStatus{
		
		INVALID,UNCHECKED,CHECKED
	}
	
	public int getStatusValue(){
		switch(status){
		case CHECKED:
			return 1;
		}
		return 0;
	}
	
	public void resetStatus(){
		this.status = LotteryDanStatus.INVALID;
	}
}
