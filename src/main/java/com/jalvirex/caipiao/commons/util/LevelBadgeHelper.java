/*
 * Turns a numeric user level into visual badges on Android views. The meaningful range is 0 to 45.
 * The text helpers colour a TextView labelled "Lv" plus the level in three bands of fifteen, and
 * the avatar helper does the same for an ImageView background. The icon helpers use fifteen bands
 * of three. setRoleIcon first checks, through hasRole, whether the user holds role 2 for a given
 * id, and shows a separate icon in that case. Each method only writes to the views it is given and
 * keeps no state, so a level matching no branch leaves earlier view settings in place.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.entity.UserInfo;

import java.util.ArrayList;

/**
 * 根据等级显示对应的颜色以及图片
 */
public class LevelBadgeHelper {
	
	/**
	 * 根据等级显示对应的颜色和分级与数字拼接Lv开头
	 */
	public static void setLevelBackground(Context mContext, int level, TextView textView,TextView textView_text){
	    // Level 0 hides the badge, but the text below is still set, to "Lv0".
	    if (level== 0) {
	        textView.setVisibility(View.GONE);
	    } else if (level > 0 && level < 16) {
	        textView.setVisibility(View.VISIBLE);
	        // The bands 1–15, 16–30 and 31–45 each set one background drawable and one text
	        // colour. A negative level or one above 45 matches no branch, so the view keeps
	        // whatever visibility, background and colour it had before.
	        textView.setBackgroundResource(R.drawable.icons_17);
	        textView.setTextColor(mContext.getResources().getColor(
	                R.color.level_1_15));
	    } else if (level > 15 && level < 31) {
	    	textView.setVisibility(View.VISIBLE);
	    	textView.setBackgroundResource(R.drawable.icons_11);
	    	textView.setTextColor(mContext.getResources().getColor(
	                R.color.level_16_30));
	    } else if (level > 30 && level < 46) {
	    	textView.setVisibility(View.VISIBLE);
	    	textView.setBackgroundResource(R.drawable.icons_19);
	    	textView.setTextColor(mContext.getResources().getColor(
	                R.color.level_31_45));
	    }
		// These last two calls run for every level, including hidden and out-of-range ones. For
		// example, level 20 falls in 16–30 and gets the icons_11 background, the level_16_30
		// colour and the text "Lv20".
		textView.setGravity(Gravity.CENTER);
	    textView.setText("Lv" + level);
	}
	
	/**
	 * 根据等级显示对应的文字颜色和分级与数字拼接Lv开头
	 */
	public static void setLevelTextColor(Context mContext, int level, TextView textView,TextView textView_text){
	    // This mirrors setLevelBackground with the same bands, but it changes only the text colour
	    // and never touches the background.
	    if (level== 0) {
	        textView.setVisibility(View.GONE);
	    } else if (level > 0 && level < 16) {
	        textView.setVisibility(View.VISIBLE);
	        textView.setTextColor(mContext.getResources().getColor(
	                R.color.level_blue));
	    } else if (level > 15 && level < 31) {
	    	textView.setVisibility(View.VISIBLE);
	    	textView.setTextColor(mContext.getResources().getColor(
	                R.color.level_red));
	    } else if (level > 30 && level < 46) {
	    	textView.setVisibility(View.VISIBLE);
	    	textView.setTextColor(mContext.getResources().getColor(
	                R.color.level_org));
	    }
		// For example, level 35 falls in 31–45 and gets the level_org colour and the text "Lv35".
		// A level outside 0–45 keeps its old colour but still gets the new text.
		textView.setGravity(Gravity.CENTER);
	    textView.setText("Lv" + level);
	}
	
	/**
	 * 根据不同的等级显示对应的用户头像背景
	 */
	public static void setLevelBackgroundIcon(Context mContext, int level, ImageView imageView){
		// Unlike the text badges, level 0 keeps the view visible and gives it a white avatar
		// background. Only levels outside 0–45 leave the view unchanged.
		if (level == 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.mylottery_user_icon_white_selector);
		} else if (level > 0 && level < 16) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.mylottery_user_icon_blue_selector);
		} else if (level > 15 && level < 31) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.mylottery_user_icon_red_selector);
			
		} else if (level > 30 && level < 46) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.mylottery_user_icon_org_selector);
		}
	}
	
	/**
	 * 是否存在 rid 与给定值相同且 role 为 2 的角色
	 */
	public static boolean hasRole(ArrayList<UserInfo.Roles> roles,
			String position) {
		// The loop stops at the first entry whose rid equals position and whose role is 2. An
		// empty list gives false. Both arguments must be non-null, because size() and
		// position.equals are called on them directly.
		boolean bool = false;
		for (int i = 0; i < roles.size(); i++) {
			// The call is made on position, so an entry with a null rid simply fails to match.
			if (position.equals(roles.get(i).rid)
					&& roles.get(i).role == 2) {
                bool = true;
                break;
			}
		}
		return bool;

	}

	/**
	 * Shows the master drawable when hasRole finds role 2 for lotteryId. Otherwise it picks one of
	 * fifteen drawables for the level, in bands of three from 1 to 45. Both outer branches use the
	 * same level table, so a user with no matching role and a user with null or empty roles look
	 * the same.
	 */
	public static void setRoleIcon(Context mContext,int level,ImageView imageView,ArrayList<UserInfo.Roles> roles,String lotteryId){
		// A null or empty list skips hasRole, and this is the only path where a null lotteryId is
		// tolerated.
		if (roles != null && roles.size() > 0) {

			if (hasRole(roles, lotteryId)) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.master));
			} else {
				// Level 0 uses INVISIBLE, which keeps the view's layout space. For example, level
				// 20 falls in 19–21 and gets icons_78. A level below 0 or above 45 leaves both the
				// image and the visibility as they were.
				if (level == 0) {
					imageView.setVisibility(View.INVISIBLE);
				} else if (level >= 1 && level <= 3) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_83));
				} else if (level >= 4 && level <= 6) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_77));
				} else if (level >= 7 && level <= 9) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_71));
				} else if (level >= 10 && level <= 12) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_65));
				} else if (level >= 13 && level <= 15) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_54));
				} else if (level >= 16 && level <= 18) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_84));
				} else if (level >= 19 && level <= 21) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_78));
				} else if (level >= 22 && level <= 24) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_72));
				} else if (level >= 25 && level <= 27) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_66));
				} else if (level >= 28 && level <= 30) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_57));
				} else if (level >= 31 && level <= 33) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_85));
				} else if (level >= 34 && level <= 36) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_79));
				} else if (level >= 37 && level <= 39) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_73));
				} else if (level >= 40 && level <= 42) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_67));
				} else if (level >= 43 && level <= 45) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.icons_60));
				}
			}

		} else {
			// This repeats the level table used above, so a change to one band must be made in
			// both places.
			if (level == 0) {
				imageView.setVisibility(View.INVISIBLE);
			} else if (level >= 1 && level <= 3) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_83));
			} else if (level >= 4 && level <= 6) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_77));
			} else if (level >= 7 && level <= 9) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_71));
			} else if (level >= 10 && level <= 12) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_65));
			} else if (level >= 13 && level <= 15) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_54));
			} else if (level >= 16 && level <= 18) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_84));
			} else if (level >= 19 && level <= 21) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_78));
			} else if (level >= 22 && level <= 24) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_72));
			} else if (level >= 25 && level <= 27) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_66));
			} else if (level >= 28 && level <= 30) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_57));
			} else if (level >= 31 && level <= 33) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_85));
			} else if (level >= 34 && level <= 36) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_79));
			} else if (level >= 37 && level <= 39) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_73));
			} else if (level >= 40 && level <= 42) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_67));
			} else if (level >= 43 && level <= 45) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icons_60));
			}
		}
	}

	/**
	 * 根据等级显示对应的图标
	 */
	public static void setLevelIcon(Context mContext,int level,ImageView iconLeve){
		// The bands of three are the same as in setRoleIcon, but the drawables are different. For
		// example, level 14 falls in 13–15 and gets icons_13, and level 40 gets icons_level_45.
		// Level 0 becomes INVISIBLE, and a level outside 0–45 leaves the view untouched.
		if (level == 0) {
			iconLeve.setVisibility(View.INVISIBLE);
		} else if (level >= 1 && level <= 3) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_16));
		} else if (level >= 4 && level <= 6) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_03));
		} else if (level >= 7 && level <= 9) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_06));
		} else if (level >= 10 && level <= 12) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_08));
		} else if (level >= 13 && level <= 15) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_13));
		} else if (level >= 16 && level <= 18) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_28));
		} else if (level >= 19 && level <= 21) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_37));
		} else if (level >= 22 && level <= 24) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_40));
		} else if (level >= 25 && level <= 27) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_44));
		} else if (level >= 28 && level <= 30) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_48));
		} else if (level >= 31 && level <= 33) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_30));
		} else if (level >= 34 && level <= 36) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_36));
		} else if (level >= 37 && level <= 39) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_41));
		} else if (level >= 40 && level <= 42) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_45));
		} else if (level >= 43 && level <= 45) {
			iconLeve.setVisibility(View.VISIBLE);
			iconLeve.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icons_level_49));
		}
	}
}
