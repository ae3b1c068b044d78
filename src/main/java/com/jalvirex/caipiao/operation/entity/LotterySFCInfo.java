/*
 * Tracks one match's picks among twelve options as bits 0-11 of result, which getSelectNum,
 * toString, the odds searches and toJson all read. Odds and JSON output are produced only when
 * XSHApplication.danType is 3 or 4. The odds come from the comma-separated sfc string of the
 * GameInfo that OperationDataManager's group-3 lookup returns for this match.
 */
package com.jalvirex.caipiao.operation.entity;

import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotterySFCInfo extends LotteryInfo {

    public LotterySFCInfo(MixturePassResponse.GameInfo data) {
        super(data);
    }

    public LotterySFCInfo(LotterySFCInfo info) {
        // The copy takes its play info from the group-3 lookup by event_id rather than from info,
        // then copies the bitmask and the dan status.
        super(OperationDataManager.getInstance().getMixtureGroup3Game(info.getPlayInfo().event_id));
        result = info.result;
        setSelectDanStatus(info.getSelectDanStatus());
    }

    @Override
    public double getMinRate() {

        // Returned as Double.MAX_VALUE when danType is not 3 or 4, when the lookup gives null, or
        // when nothing is selected.
        double minRate = Double.MAX_VALUE;

        if (XSHApplication.danType == 3
                || XSHApplication.danType == 4) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup3Game(getPlayInfo().event_id);
            if (info != null) {
                // split gives one string per option; fewer than twelve fields makes a high
                // selected bit throw ArrayIndexOutOfBoundsException.
                String[] goalsStr = info.sfc.split(",");
                minRate = searchMinRate(goalsStr, result, minRate, 12);
            }
        }

        System.out.println(String.format("goals item name %1$s, minRate %2$s",
                getPlayInfo().home_team, minRate));

        return minRate;
    }

    private double searchMinRate(String[] goalsStr, int selectResult, double feeMin, int feeIndex) {
        double fee = feeMin;
        if (selectResult > 0) {
            // Field k of the sfc string holds the odd for bit k, and the smaller of each selected
            // odd and fee is kept. Example: bits 0 and 2 with odds "2.5,9,1.9" give 1.9.
            for (int k = 0; k < feeIndex; k++) {
                if ((selectResult & (0x00000001 << k)) != 0) {
                    if (Double.parseDouble(goalsStr[k]) > fee) {
                        continue;
                    } else {
                        fee = Double.parseDouble(goalsStr[k]);
                    }
                }
            }
        }
        return fee;
    }

    @Override
    public double getMaxRate() {
        // Double.MIN_VALUE is the smallest positive double, and it is returned when nothing is
        // selected or no odds are read.
        double maxRate = Double.MIN_VALUE;

        if (XSHApplication.danType == 3
                || XSHApplication.danType == 4) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup3Game(getPlayInfo().event_id);
            if (info != null) {
                String[] goalsStrs = info.sfc.split(",");
                maxRate = searchMaxRate(goalsStrs, result, maxRate, 12);
            }
        }

        System.out.println(String.format("goals item name %1$s, maxRate %2$s",
                getPlayInfo().home_team, maxRate));

        return maxRate;
    }

    private double searchMaxRate(String[] goalsStrs, int selectResult, double feeMax, int feeIndex) {
        double fee = feeMax;
        if (selectResult > 0) {
            for (int k = 0; k < feeIndex; k++) {
                if ((selectResult & (0x00000001 << k)) != 0) {
                    // Mirrors searchMinRate but keeps the largest selected odd instead.
                    if (Double.parseDouble(goalsStrs[k]) < fee) {
                        continue;
                    } else {
                        fee = Double.parseDouble(goalsStrs[k]);
                    }
                }
            }
        }
        return fee;
    }

    /**
     * 设置状态
     *
     * @param index 索引
     */
    public void setStatus(int index) {
        // Toggles bit index, so calling twice restores the previous mask.
        if ((this.result & (0x00000001 << index)) == 0x00000000) {
            this.result |= (0x00000001 << index);
        } else {
            this.result &= ~(0x00000001 << index);
        }
    }

    public boolean getStatus(int index) {
        if ((this.result & (0x00000001 << index)) != 0x0000000) {
            return true;
        }
        return false;
    }

    @Override
    public int getSelectNum() {
        int result = 0;
        int calIdx = this.result;
        // Only bits 0-11 are counted.
        for (int i = 0; i < 12; i++) {
            if (calIdx % 2 > 0) {
                result++;
            }
            calIdx = (calIdx >> 1);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuffer dataStr = new StringBuffer();

        dataStr.append(getPlayInfo().home_team + "---"
                + getPlayInfo().guest_team + "half_aud : [");

        dataStr.append(Integer.toString(result, 2));

        return dataStr.toString();
    }

    @Override
    public void toJson(JSONArray sfcArr) {
        // Nothing is written for other danType values.
        if (XSHApplication.danType == 3
                || XSHApplication.danType == 4) {
            putSfcToJson(sfcArr, result, 12);
        }
    }

    /**
     * 保存result的状态，以代号保存
     *
     * @param jsonArray 保存list
     * @param result    result
     * @param fee       需要保存的元素的数量
     */
    private void putSfcToJson(JSONArray jsonArray, int result, int fee) {
        if (result > 0) {
            for (int i = 0; i < fee; i++) {
                // Codes are one-based: bit 0 is written as "1" and bit 11 as "12", so result
                // 0b100000000001 writes "1" and "12".
                if ((result & (0x00000001 << i)) != 0) {
                    jsonArray.put(String.valueOf(i + 1));
                }
            }
        }
    }
}
