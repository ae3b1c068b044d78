/*
 * Gathers the GameInfo of each over/under entry in the given map whose play is selected and
 * returns them sorted ascending by their sort field.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryDXFPassInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DxfPassCollector {

	/**
	 * Collects and sorts all selected over/under (大小分) lottery plays.
	 */
	public static List<MixturePassResponse.GameInfo> collectSelectedDxfPlays(
			Map<String, LotteryDXFPassInfo> dxfPassInfoMap) {
		List<MixturePassResponse.GameInfo> selectedList = new ArrayList<MixturePassResponse.GameInfo>();
		for (LotteryInfo lotteryInfo : dxfPassInfoMap.values()) {
			if (lotteryInfo.isSelectPlay()) {
				selectedList.add(lotteryInfo.getPlayInfo());
			}
		}
		Collections.sort(selectedList,
				new Comparator<MixturePassResponse.GameInfo>() {
					@Override
					public int compare(MixturePassResponse.GameInfo lhs,
							MixturePassResponse.GameInfo rhs) {
						// Sorting makes the output order independent of map iteration order; a
						// null sort value on either side throws here.
						return lhs.sort.compareTo(rhs.sort);
					}
				});
		return selectedList;
	}
}
