/*
 * Tracks one match's picks in the mixed-pass play as a bitmask in result. setStatus toggles bits,
 * getStatus and the isSelect methods test them, and getSelectNum counts the low six. getMinRate,
 * getMaxRate and toJson read the global XSHApplication.danType to pick the bit layout: for 3 or 4,
 * bits 0-1 and 2-3 form two groups of two; otherwise bits 0-2 and 3-5 form two groups of three.
 * Odds come from the GameInfo that OperationDataManager returns for this match's event_id, parsed
 * from comma-separated strings by the two transition helpers.
 */
package com.jalvirex.caipiao.operation.entity;

import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class LotteryMixturePassInfo extends LotteryInfo {

    public LotteryMixturePassInfo(MixturePassResponse.GameInfo data) {
        super(data);
    }

    /**
     * 切换指定位的选中状态
     *
     * @param index 位下标
     */
    public void setStatus(int index) {
        // An unset bit is set and a set bit is cleared, so calling twice with the same index
        // restores result. Example: result 0b010 with index 1 gives 0, and with index 0 gives
        // 0b011.
        if ((this.result & (0x00000001 << index)) == 0x00000000) {
            this.result |= (0x00000001 << index);
        } else {
            this.result &= ~(0x00000001 << index);
        }
    }

    /**
     * 让球胜平负：是否选择了让球胜平负玩法
     *
     * @return 是否已经选择
     */
    public boolean isSelectRqPlay() {
        // Mask 0x38 covers bits 3, 4 and 5.
        return (this.result & 0x00000038) != 0x00000000;
    }

    /**
     * 让球胜平负：是否选择了不让球胜平负玩法
     *
     * @return 是否已经选择
     */
    public boolean isSelectNoRqPlay() {
        // Mask 0x07 covers bits 0, 1 and 2.
        return (this.result & 0x00000007) != 0x00000000;
    }

    /**
     * 让球胜平负：获取状态
     *
     * @param index 状态索引
     * @return 该状态是否已选中
     */
    public boolean getStatus(int index) {
        return (this.result & (0x00000001 << index)) != 0x00000000;
    }

    @Override
    public boolean isSelectPlay() {
        // Unlike the base test result > 0, any nonzero mask counts as selected.
        return result != 0;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The mask is printed in base 2, so bit 0 is the rightmost digit.
        buffer.append(getPlayInfo().home_team + "---" + getPlayInfo().guest_team + "score : [" + Integer.toString(this.result, 2));
        return buffer.toString();
    }

    public void toJson(JSONArray rqspfArr, JSONArray spfArr) throws JSONException {

        // With danType 3 or 4 each group has only two options, and each set bit is written as code
        // 3 for the first option or 0 for the second. Example: result 0b0110 puts "0" into
        // rqspfArr and "3" into spfArr.
        if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {
            for (int i = 0; i < 2; i++) {
                if ((result & (0x00000001 << i)) != 0) {
                    if (i == 0) {
                        rqspfArr.put(String.valueOf(3 - i));
                    } else {
                        rqspfArr.put(String.valueOf(1 - i));
                    }
                }
                if ((result & (0x00000001 << (i + 2))) != 0) {
                    if (i == 0) {
                        spfArr.put(String.valueOf(3 - i));
                    } else {
                        spfArr.put(String.valueOf(1 - i));
                    }
                }
            }
        } else {

            // Otherwise each group has three options, written as codes 3, 1 and 0: bits 0-2 go
            // into rqspfArr and bits 3-5 into spfArr. Example: result 0b101001 (bits 0, 3 and 5)
            // puts "3" into rqspfArr and "3", "0" into spfArr.
            for (int i = 0; i < 3; i++) {
                if ((result & (0x00000001 << i)) != 0) {
                    if (i == 0) {
                        rqspfArr.put(String.valueOf(3 - i));
                    } else {
                        rqspfArr.put(String.valueOf(2 - i));
                    }
                }
                if ((result & (0x00000001 << (i + 3))) != 0) {
                    if (i == 0) {
                        spfArr.put(String.valueOf(3 - i));
                    } else {
                        spfArr.put(String.valueOf(2 - i));
                    }
                }
            }
        }
    }

    @Override
    public double getMinRate() {
        // Starts at Double.MAX_VALUE, which is returned unchanged when no bit is set, when the
        // lookup gives null, or when danType is outside 0-4.
        double minRate = Double.MAX_VALUE;
        int calIndex = this.result;
        if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup3Game(getPlayInfo().event_id);
            if (info != null) {
                double[] rqspfStrs = transitionSFDoubleArray(info.rfsf, false);
                double[] spfStrs = transitionSFDoubleArray(info.sf, false);
                for (int i = 0; i < 4; i++) {
                    // calIndex % 2 reads the lowest remaining bit and the shift below brings the
                    // next one down, so loop step i examines bit i of result.
                    if (calIndex % 2 > 0) {
                        // Bits 0-1 look up the rfsf odds and bits 2-3 the sf odds; the third array
                        // slot is never read here.
                        if (i < 2) {
                            if (rqspfStrs[i] < minRate) {
                                minRate = rqspfStrs[i];
                            }
                        } else {
                            if (spfStrs[i - 2] < minRate) {
                                minRate = spfStrs[i - 2];
                            }
                        }
                    }
                    calIndex = (calIndex >> 1);
                }
            }
        } else if (XSHApplication.danType == 2) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup2Game(getPlayInfo().event_id);
            if (info != null) {
                double[] rqspfStrs = transitionDoubleArray(info.rqspf, false);
                double[] spfStrs = transitionDoubleArray(info.spf, false);
                for (int i = 0; i < 6; i++) {
                    if (calIndex % 2 > 0) {
                        if (i < 3) {
                            // Within this branch danType is 2, so bits 0-2 read the spf odds as
                            // well.
                            if (XSHApplication.danType == 2) {
                                if (spfStrs[i] < minRate) {
                                    minRate = spfStrs[i];
                                }
                            } else {
                                if (rqspfStrs[i] < minRate) {
                                    minRate = rqspfStrs[i];
                                }
                            }
                        } else {
                            if (spfStrs[i - 3] < minRate) {
                                minRate = spfStrs[i - 3];
                            }
                        }
                    }
                    calIndex = (calIndex >> 1);
                }
            }
        } else if (XSHApplication.danType == 1 || XSHApplication.danType == 0) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup1Game(getPlayInfo().event_id);
            if (info != null) {
                double[] rqspfStrs = transitionDoubleArray(info.rqspf, false);
                double[] spfStrs = transitionDoubleArray(info.spf, false);
                for (int i = 0; i < 6; i++) {
                    if (calIndex % 2 > 0) {
                        if (i < 3) {
                            // danType is 0 or 1 in this branch, so this test fails and bits 0-2
                            // read the rqspf odds.
                            if (XSHApplication.danType == 2) {
                                if (spfStrs[i] < minRate) {
                                    minRate = spfStrs[i];
                                }
                            } else {
                                if (rqspfStrs[i] < minRate) {
                                    minRate = rqspfStrs[i];
                                }
                            }
                        } else {
                            if (spfStrs[i - 3] < minRate) {
                                minRate = spfStrs[i - 3];
                            }
                        }
                    }
                    calIndex = calIndex >> 1;
                }
            }
        }
        return minRate;
    }

    @Override
    public double getMaxRate() {
        // maxRate1 tracks the largest odd picked in the first group and maxRate2 the largest in
        // the second; both start at 0.0, so an empty group adds nothing to the sum.
        double maxRate1 = 0.0;
        double maxRate2 = 0.0;
        int calIndex = this.result;
        if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup3Game(getPlayInfo().event_id);
            if (info != null) {
                double[] rqspfStrs = transitionSFDoubleArray(info.rfsf, true);
                double[] spfStrs = transitionSFDoubleArray(info.sf, true);
                for (int i = 0; i < 4; i++) {
                    if (calIndex % 2 > 0) {
                        if (i < 2) {
                            if (rqspfStrs[i] > maxRate1) {
                                maxRate1 = rqspfStrs[i];
                            }
                        } else {
                            if (spfStrs[i - 2] > maxRate2) {
                                maxRate2 = spfStrs[i - 2];
                            }
                        }
                    }
                    calIndex = (calIndex >> 1);
                }
            }
        } else if (XSHApplication.danType == 2) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup2Game(getPlayInfo().event_id);
            if (info != null) {
                double[] rqspfStrs = transitionDoubleArray(info.rqspf, true);
                double[] spfStrs = transitionDoubleArray(info.spf, true);
                for (int i = 0; i < 6; i++) {
                    if (calIndex % 2 > 0) {
                        if (i < 3) {
                            if (XSHApplication.danType == 2) {
                                if (spfStrs[i] > maxRate1) {
                                    maxRate1 = spfStrs[i];
                                }
                            } else {
                                if (rqspfStrs[i] > maxRate1) {
                                    maxRate1 = rqspfStrs[i];
                                }
                            }
                        } else {
                            if (spfStrs[i - 3] > maxRate2) {
                                maxRate2 = spfStrs[i - 3];
                            }
                        }
                    }
                    calIndex = (calIndex >> 1);
                }
            }
        } else if (XSHApplication.danType == 1 || XSHApplication.danType == 0) {
            MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup1Game(getPlayInfo().event_id);
            if (info != null) {
                double[] rqspfStrs = transitionDoubleArray(info.rqspf, true);
                double[] spfStrs = transitionDoubleArray(info.spf, true);
                for (int i = 0; i < 6; i++) {
                    if (calIndex % 2 > 0) {
                        if (i < 3) {
                            if (XSHApplication.danType == 2) {
                                if (spfStrs[i] > maxRate1) {
                                    maxRate1 = spfStrs[i];
                                }
                            } else {
                                if (rqspfStrs[i] > maxRate1) {
                                    maxRate1 = rqspfStrs[i];
                                }
                            }
                        } else {
                            if (spfStrs[i - 3] > maxRate2) {
                                maxRate2 = spfStrs[i - 3];
                            }
                        }
                    }
                    calIndex = calIndex >> 1;
                }
            }
        }
        // Returns the sum of the two group maxima. Example with danType 0, bits 0 and 4 set, rqspf
        // odds 1.8, 3.2, 4.0 and spf odds 2.1, 3.0, 3.5: maxRate1 = 1.8, maxRate2 = spfStrs[1] =
        // 3.0, so the result is 4.8.
        return (maxRate1 + maxRate2);
    }

    /**
     * Parses three odds from a comma-separated string. When the string is null the slots keep 0.0
     * (for max) or Double.MAX_VALUE (for min), so a missing value never wins the comparison. A
     * non-numeric field read here throws NumberFormatException, and too few fields throw
     * ArrayIndexOutOfBoundsException.
     */
    double[] transitionDoubleArray(String optionsStr, boolean maxValue) {
        double[] spfStrs;
        if (maxValue) {
            spfStrs = new double[]{0.0, 0.0, 0.0};
        } else {
            spfStrs = new double[]{Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        }

        if (optionsStr != null) {
            String[] oddStrs = optionsStr.split(",");
            for (int i = 0; i < 3; i++) {
                // With danType 2 the first three fields are read; otherwise fields 0, 2 and 4 are
                // read, so "1.8,x,3.2,y,4.0" yields {1.8, 3.2, 4.0}.
                if (XSHApplication.danType == 2) {
                    spfStrs[i] = Double.parseDouble(oddStrs[i]);
                } else {
                    spfStrs[i] = Double.parseDouble(oddStrs[i * 2]);
                }
            }
        }
        return spfStrs;
    }

    /**
     * Works like transitionDoubleArray but reads only the first two fields; the third slot keeps
     * its default.
     */
    double[] transitionSFDoubleArray(String optionsStr, boolean maxValue) {
        double[] spfStrs;
        if (maxValue) {
            spfStrs = new double[]{0.0, 0.0, 0.0};
        } else {
            spfStrs = new double[]{Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        }

        if (optionsStr != null) {
            String[] oddStrs = optionsStr.split(",");
            for (int i = 0; i < 2; i++) {
                spfStrs[i] = Double.parseDouble(oddStrs[i]);
            }
        }
        return spfStrs;
    }

    @Override
    public int getSelectNum() {
        // Counts set bits among the low six only, so higher bits are ignored. Example: result
        // 0b100101 gives 3.
        int calIndex = this.result;
        int result = 0;
        for (int i = 0; i < 6; i++) {
            if (calIndex % 2 > 0) {
                ++result;
            }
            calIndex = (calIndex >> 1);
        }
        return result;
    }
}
