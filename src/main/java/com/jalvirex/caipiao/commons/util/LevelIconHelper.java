/*
 * Maps a user level onto the look of an image view or text view. For colored icons, text
 * backgrounds and text colors, levels fall into three bands of fifteen (1–15, 16–30, 31–45). For
 * the level and VIP drawables, they fall into fifteen groups of three. Level 0 has its own case in
 * every method. Any other value outside 1 to 45 matches no branch, so the view keeps whatever an
 * earlier call gave it, which matters for views reused in lists. The methods share no state and
 * can be called in any order.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class LevelIconHelper {
	
	/**
	 * Level 0 still shows an icon, with the white selector. Levels 1–15 get the blue selector,
	 * 16–30 the red one and 31–45 the org one, so level 20 takes the red selector.
	 */
	public static void setLevelIcon(Context context, int level, ImageView imageView) {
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
	 * Level 0 hides the text view. Each of the bands 1–15, 16–30 and 31–45 sets a background
	 * drawable and a matching color, so level 16 gets icons_11 and level_16_30.
	 */
	public static void setLevelText(Context context, int level, TextView textView, TextView iconView) {
		if (level == 0) {
			textView.setVisibility(View.GONE);
		} else if (level > 0 && level < 16) {
			textView.setVisibility(View.VISIBLE);
			textView.setBackgroundResource(R.drawable.icons_17);
			textView.setTextColor(context.getResources().getColor(R.color.level_1_15));
		} else if (level > 15 && level < 31) {
			textView.setVisibility(View.VISIBLE);
			textView.setBackgroundResource(R.drawable.icons_11);
			textView.setTextColor(context.getResources().getColor(R.color.level_16_30));
		} else if (level > 30 && level < 46) {
			textView.setVisibility(View.VISIBLE);
			textView.setBackgroundResource(R.drawable.icons_19);
			textView.setTextColor(context.getResources().getColor(R.color.level_31_45));
		}
		// Gravity and text are set for every level, even a hidden 0, so level 7 reads "Lv7" and a
		// view hidden at 0 holds "Lv0".
		textView.setGravity(Gravity.CENTER);
		textView.setText("Lv" + level);
	}
	
	/**
	 * Each group covers three levels, so a level L from 1 to 45 falls in group (L - 1) / 3; level
	 * 22 gives group 7, the eighth range branch, which is icons_level_40. Level 0 uses INVISIBLE,
	 * which keeps the view's space in layout, unlike the GONE used for text.
	 */
	public static void setLevelDrawable(Context context, int level, ImageView imageView) {
		if (level == 0) {
			imageView.setVisibility(View.INVISIBLE);
		} else if (level >= 1 && level <= 3) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_16));
		} else if (level >= 4 && level <= 6) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_03));
		} else if (level >= 7 && level <= 9) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_06));
		} else if (level >= 10 && level <= 12) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_08));
		} else if (level >= 13 && level <= 15) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_13));
		} else if (level >= 16 && level <= 18) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_28));
		} else if (level >= 19 && level <= 21) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_37));
		} else if (level >= 22 && level <= 24) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_40));
		} else if (level >= 25 && level <= 27) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_44));
		} else if (level >= 28 && level <= 30) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_48));
		} else if (level >= 31 && level <= 33) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_30));
		} else if (level >= 34 && level <= 36) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_36));
		} else if (level >= 37 && level <= 39) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_41));
		} else if (level >= 40 && level <= 42) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_45));
		} else if (level >= 43 && level <= 45) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_level_49));
		}
	}
	
	/**
	 * Uses the same bands and text as setLevelText but sets only the text color and leaves the
	 * background alone, so level 31 gets level_org.
	 */
	public static void setLevelTextColor(Context context, int level, TextView textView, TextView iconView) {
		if (level == 0) {
			textView.setVisibility(View.GONE);
		} else if (level > 0 && level < 16) {
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(context.getResources().getColor(R.color.level_blue));
		} else if (level > 15 && level < 31) {
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(context.getResources().getColor(R.color.level_red));
		} else if (level > 30 && level < 46) {
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(context.getResources().getColor(R.color.level_org));
		}
		// As in setLevelText, these run for every level, including out-of-range ones such as 50,
		// which shows "Lv50" in its previous color.
		textView.setGravity(Gravity.CENTER);
		textView.setText("Lv" + level);
	}
	
	/**
	 * Uses the same three-level groups and the same INVISIBLE at 0 as setLevelDrawable, with its
	 * own drawables: level 13 falls in group (13 - 1) / 3 = 4 and takes icons_54.
	 */
	public static void setVipIcon(Context context, int level, ImageView imageView) {
		if (level == 0) {
			imageView.setVisibility(View.INVISIBLE);
		} else if (level >= 1 && level <= 3) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_83));
		} else if (level >= 4 && level <= 6) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_77));
		} else if (level >= 7 && level <= 9) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_71));
		} else if (level >= 10 && level <= 12) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_65));
		} else if (level >= 13 && level <= 15) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_54));
		} else if (level >= 16 && level <= 18) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_84));
		} else if (level >= 19 && level <= 21) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_78));
		} else if (level >= 22 && level <= 24) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_72));
		} else if (level >= 25 && level <= 27) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_66));
		} else if (level >= 28 && level <= 30) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_57));
		} else if (level >= 31 && level <= 33) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_85));
		} else if (level >= 34 && level <= 36) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_79));
		} else if (level >= 37 && level <= 39) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_73));
		} else if (level >= 40 && level <= 42) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_67));
		} else if (level >= 43 && level <= 45) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icons_60));
		}
	}
}
