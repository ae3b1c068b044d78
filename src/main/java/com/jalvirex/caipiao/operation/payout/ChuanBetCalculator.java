/*
 * Computes the bet count, minimum payout and maximum payout of a parlay (串) selection. calculate
 * keeps only the selected entries and reads the parlay sizes from cc. For each size it asks
 * selectionStats for a count and a maximum. selectionStats either sums or multiplies per-entry
 * values, or walks a 0/1 combination table that combinationStats loads from an asset through
 * readLines and parseMatrix. minRateProduct supplies the minimum through SortedRates. Results
 * depend on the static XSHApplication.danType, and asset access needs XSHApplication.instance.
 */
package com.jalvirex.caipiao.operation.payout;

import android.app.Application;
import android.text.TextUtils;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.BetResult;
import com.jalvirex.caipiao.operation.entity.LotteryChuan;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 串玩法中注数、最小和最大收益计算器
 * 
 *
 */
public class ChuanBetCalculator {

	/**
	 * Bankers (胆) are entries with dan status 1. When there are any, each size is reduced by the
	 * banker count and evaluated over the other entries. The totals are then multiplied by the
	 * product of the bankers' picks and rates. Example: four entries, one banker with 2 picks and
	 * max rate 1.8, size "3": the three others are combined two at a time, and that count and
	 * maximum are multiplied by 2 and 1.8.
	 */
	public static BetResult calculate(Map<String,? extends LotteryInfo> inf, LotteryChuan cc) {

		BetResult result = null;
	    //统计有多少个胆,和 胆的注数作为几串一
	    List<LotteryInfo> info = new ArrayList<LotteryInfo>();
	    int danCounts = 0; //有多少个胆
	    for (LotteryInfo in : inf.values()) {
			if (in.isSelectPlay()) { //选择了的才计算
				info.add(in);
				danCounts =danCounts + in.getDanStatusValue();
			}
		}
	    
		String chuanNum="";
		System.out.println("-----XSHApplication.danType----"+XSHApplication.danType);
		// Play types 1, 2 and 4 read the sizes from cc with argument 1, the others with 0; the
		// value is either one size like "3" or a comma-separated list like "2,3".
		if (XSHApplication.danType == 1 ||XSHApplication.danType == 2 ||XSHApplication.danType ==4) {//胜平负胜分差是删除最大串的算法
			chuanNum = cc.getChuanMethod(1);//从1串开始算
		}else {//其他正常演算
			chuanNum = cc.getChuanMethod(0);
		}
		System.out.println("---------chuanNum-------"+chuanNum);
		if (danCounts>0 && chuanNum != null) {
			int danCount = danCounts;
			List<LotteryInfo> danInMinRate = new ArrayList<LotteryInfo>();//胆的玩法
			List<LotteryInfo> danInSelectedRate = new ArrayList<LotteryInfo>();
			//分别将胆和非胆拿出来
			for (LotteryInfo lotteryInfo : info) {
				if (lotteryInfo.getDanStatusValue()==1) {//是胆的时候
					danInMinRate.add(lotteryInfo);
				}else {
					danInSelectedRate.add(lotteryInfo);//非胆的数据
				}
			}
			int totalbet = 0; 
			double minRate = 0;
			double maxRate = 0;
			// With several sizes, the counts and maxima add up across sizes, while the minimum
			// uses only the first listed size.
			if (chuanNum.indexOf(",") != -1) {//选择了多串
				Logger.log("有胆情况下 串:选择了多串");
				long time = System.currentTimeMillis();//当前的时间
				String[] chuans = chuanNum.split(",");
				for (int i = 0; i < chuans.length; i++) {	
					Logger.log("有胆情况下  串:选择了串"+chuans[i]+"-1 当前时间 :"+time);
					/**
					 *需要注意， 这里用 Integer.valueOf(chuans[i])-danCount，由于已经有胆，即使选择几串，也需要减去胆的个数
					 */
					BetResult result1 = selectionStats(danInSelectedRate, Integer.valueOf(chuans[i])-danCount, true);
					totalbet = totalbet + result1.getCount();
					maxRate = maxRate + result1.getMaxRate();
					Logger.log("有胆情况下  串:选择了串，单串的注数为:"+totalbet+ " 总耗时:"+ (System.currentTimeMillis() - time)+" ms");
				}
				minRate = minRateProduct(danInSelectedRate, Integer.valueOf(chuans[0])-danCount);
			} else {//只选择了单串 如3串一
				long time = System.currentTimeMillis();//当前的时间
				Logger.log("有胆情况下  串:只选择了单串"+chuanNum+"-1 当前时间 :"+time);
				BetResult result1 = selectionStats(danInSelectedRate, Integer.valueOf(chuanNum)-danCount, true);
				totalbet = result1.getCount();
				maxRate = result1.getMaxRate();
				minRate = minRateProduct(danInSelectedRate, Integer.valueOf(chuanNum)-danCount);
				Logger.log("有胆情况下  串:只选择了单串，单串的注数为:"+totalbet+ " 总耗时:"+ (System.currentTimeMillis() - time)+" ms");
			}
			//需要乘以胆的注数和赔率
			int danCountBet = 1;
			double danMinRate =1;
			double danMaxRate=1;
			// Every banker joins every combination, so its pick count and its rates scale the
			// totals by multiplication rather than addition.
			for (int i = 0; i < danInMinRate.size(); i++) {
				danCountBet = danCountBet * danInMinRate.get(i).getSelectNum();
				danMaxRate = danMaxRate * danInMinRate.get(i).getMaxRate();
				danMinRate = danMinRate * danInMinRate.get(i).getMinRate();
			}
			minRate = minRate*danMinRate;//最小赔率
			maxRate = maxRate*danMaxRate;//最大赔率
			totalbet = danCountBet * totalbet;//总注数
			result = new BetResult(totalbet, minRate, maxRate);
		} else {//无胆的情况下
			if (chuanNum != null) {
				if (chuanNum.indexOf(",") != -1) {//选择了多串
					Logger.log("串:选择了多串");
					long time = System.currentTimeMillis();//当前的时间
					BetResult result1 = null;
					String[] chuans = chuanNum.split(",");
					int totalbet = 0; 
					double maxRate = 0;
					for (int i = 0; i < chuans.length; i++) {	
						Logger.log("串:选择了串"+chuans[i]+"-1 当前时间 :"+time);
						result1 = selectionStats(info, Integer.valueOf(chuans[i]), false);
						totalbet = totalbet + result1.getCount();
						maxRate = maxRate + result1.getMaxRate();
						Logger.log("串:选择了串，单串的注数为:"+totalbet+ " 总耗时:"+ (System.currentTimeMillis() - time)+" ms");
					}
					double minRate = minRateProduct(info, Integer.valueOf(chuans[0]));
					result = new BetResult(totalbet, minRate, maxRate);
				} else {//只选择了单串 如3串一
					long time = System.currentTimeMillis();//当前的时间
					Logger.log("串:只选择了单串"+chuanNum+"-1 当前时间 :"+time);
					// Example: three entries with picks 2, 1, 1 and max rates 2.0, 3.0, 1.5 under
					// size "3" give count 2 and maximum 9.0, because the size equals the entry
					// count.
					BetResult result1 = selectionStats(info, Integer.valueOf(chuanNum), false);
					double minRate = minRateProduct(info, Integer.valueOf(chuanNum));
					result1.setMinRate(minRate);
					result = result1;
				}
			} else {
				// A null size string yields an all-zero result.
				result = new BetResult(0, 0, 0);
			}
		}
		return result;
	}

	/**
	 * 当串数目较大时，预计用户最小收益
	 */
	private static double minRateProduct(List<LotteryInfo> info, int minRateNum) {
		// Only the minRateNum smallest minimum rates are kept, and their product is the lowest
		// payout. If fewer entries than minRateNum are given, the unfilled slots stay 0 and the
		// product is 0; a size of 0 gives 1.
		SortedRates rates = new SortedRates(minRateNum);
		for (LotteryInfo inf : info) {
			rates.insert(inf.getMinRate());
		}
		return rates.product();
	}

	/**
	 * 计算含有isDan项的串中下注注数、可预计的最大收益 刚好是一串， 胜平负胜有二串一这样的
	 * 
	 * @param hasBeenSelected
	 *            串数
	 * @param hasBeenSelecteDan
	 *            是否已经选择了胆
	 */
	private static BetResult selectionStats(List<LotteryInfo> selected, int hasBeenSelected, boolean hasBeenSelecteDan) {
		
		// With bankers and exactly two remaining entries at size 1, the entries count as separate
		// singles: picks 2 and 3 with max rates 4.0 and 5.0 give count 5 and maximum 9.0. The
		// minimum from this method is always 0; calculate fills it in.
		if (hasBeenSelecteDan) {//有胆之后，胜平负胜只会有单注，不能有多串
			if (selected.size()==2) {//假如只是二串一,是不需要删除最大的，
				if (hasBeenSelected+1 ==selected.size()) {
					int count = 0;
					double maxRate = 0;
					for (int i = 0; i < selected.size(); i++) {
						count = count + selected.get(i).getSelectNum();//选择的注数相加，即所选组数相加
						maxRate =maxRate + selected.get(i).getMaxRate();//所有的赔率相加
					}
					return new BetResult(count, 0, maxRate);
				}
			}
		}
		// A size equal to the entry count leaves only one combination, so picks and rates multiply
		// across all entries.
		if (hasBeenSelected == selected.size()) {// N串N，最大
			//串的注数,最大收益结算都是 => 各个选择的乘积
			int count = 1;
			double maxPay = 1;
			for (int i = 0; i < selected.size(); i++) {
				count = count * selected.get(i).getSelectNum();//选择的注数相乘,如2串一，选了第一个选择两次，即：2*1
				maxPay = maxPay * selected.get(i).getMaxRate();//赔率相乘
			}
			return new BetResult(count, 0, maxPay);
		} else {
			// For play types 1, 2 and 4, size 1 sums picks and rates as singles; larger sizes, and
			// every size for other types, go through the combination table.
			if (XSHApplication.danType == 1 ||XSHApplication.danType == 2 ||XSHApplication.danType ==4) {//胜平负胜，只适合单串
				if (hasBeenSelected==1) {//单注的玩法
					int count = 0;
					double maxPay = 0;
					for (int i = 0; i < selected.size(); i++) {
						count = count + selected.get(i).getSelectNum();//选择的注数相加，因为如果是多钟玩法就一次一个
						maxPay = maxPay + selected.get(i).getMaxRate();//赔率累加
					}
					return new BetResult(count, 0, maxPay);
				}else {//多串的玩法
					return combinationStats(selected, hasBeenSelected);
				}
			}else {//其他情况下的组合
				return combinationStats(selected, hasBeenSelected);
			}
		}
	}

	/**
	 * Each table row marks one combination; it adds the product of its marked entries' picks to
	 * the count and the product of their max rates to the maximum. A row stops at its chuan-th
	 * mark, and a row with fewer marks adds nothing.
	 */
	private static BetResult combinationStats(List<LotteryInfo> selected, int chuan) {
		int num = selected.size();
		
		BetResult result = null;
		int totalbet = 0; //总注数
		double maxpay = 0;//最大总金额
		int picked;//当前组合中已计入的场次数
		int betpay;//当前组合的注数，即各场所选注数的乘积
		double totalpay;//当前组合的赔率，即各场最大赔率的乘积
		int comb[][];
		// Integer division lets one table serve a size and its complement: with 5 entries, size 2
		// reads 5-2.txt counting 1s, while size 3 (3 > 2) reads the same 5-2.txt and counts 0s.
		if (chuan > num / 2) {//串数超过场次数的一半时，读取未选场次的组合文件，0代表选中
			comb = parseMatrix(readLines("" + num + "-" + (num - chuan) + ".txt"));//从assets的组合文件中取出01的组合
			for (int i = 0; i < comb.length; i++) {
				picked = 0;
				betpay = 1;
				totalpay = 1;
				for (int j = 0; j < comb[i].length; j++) {
					if (comb[i][j] == 0) {
						betpay = betpay * selected.get(j).getSelectNum();
						totalpay = totalpay * selected.get(j).getMaxRate();
						picked++;
					}
					if (picked == chuan) {
						totalbet = totalbet + betpay;
						maxpay = maxpay + totalpay;
						break;//跳出内层循环,进行下一个组合 
					}
				}
			}
		} else {//否则读取所选场次的组合文件，1代表选中
			comb = parseMatrix(readLines("" + num + "-" + chuan + ".txt"));//从assets的组合文件中取出01的组合
			for (int i = 0; i < comb.length; i++) {
				picked = 0;
				betpay = 1;
				totalpay = 1;
				for (int j = 0; j < comb[i].length; j++) {
					if (comb[i][j] == 1) {
						betpay = betpay * selected.get(j).getSelectNum();
						totalpay = totalpay* selected.get(j).getMaxRate();//选择的赔率乘积
						picked++;
					}
					if (picked == chuan) {
						totalbet = totalbet + betpay;
						maxpay = maxpay+totalpay;
						break;//跳出内层循环,进行下一个组合 
					}
				}
			}
		}

		result = new BetResult(totalbet, 0, maxpay);
		return result;
	}

	/**
	 * Returns the non-empty lines of the named asset; on IOException the trace is printed and the
	 * lines read so far are returned, possibly none.
	 */
	private static List<String> readLines(String filename) {
		List<String> rawlines = new ArrayList<String>();

		Application appContext = XSHApplication.instance;
		try {
			// Needs XSHApplication.instance set before any calculation.
			InputStreamReader isr = new InputStreamReader(appContext.getResources().getAssets().open(filename));
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();

			while (line != null) {
				if (!TextUtils.isEmpty(line)) {
					rawlines.add(line);
				}
				line = br.readLine();
			}
			br.close();
			isr.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return rawlines;
	}

	/**
	 * Each character becomes one cell, so lines may hold only digits. The width comes from the
	 * first line's untrimmed length, and an empty list makes lines.get(0) throw
	 * IndexOutOfBoundsException.
	 */
	private static int[][] parseMatrix(List<String> lines) {
		int len = lines.size();// 取出的组合种类数，即二维数组的行数
		int width = lines.get(0).toCharArray().length;
		int matrix[][] = new int[len][width];

		for (int i = 0; i < len; ++i) {
			String line = lines.get(i).trim();

			int linelen = line.length();
			for (int j = 0; j < linelen; ++j) {//取出二维数据中的值
				String one = line.substring(j, j + 1);
				matrix[i][j] = Integer.valueOf(one);
			}
		}
		return matrix;
	}

}
