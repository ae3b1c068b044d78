/*
 * Tracks one match's score picks in three bitmasks, one each for win, draw (flat) and loss
 * results, instead of the inherited result. Win and loss use option bits 0-12 with bit 13 as an
 * extra bit, and flat uses bits 0-4 with bit 5. setStatus keeps the extra bit set exactly when all
 * option bits are set. getSelectNum counts only option bits, and the odds searches and toJson map
 * option bits to fields of the comma-separated score string or to AppConstants name arrays.
 */
package com.jalvirex.caipiao.operation.entity;

import com.google.gson.annotations.Expose;
import com.jalvirex.caipiao.core.AppConstants;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;

import org.json.JSONArray;

public class LotteryScoreInfo extends LotteryInfo {

    /**
     * 胜场
     */
    @Expose
    private int winScoreResult = 0;
    /**
     * 平场
     */
    @Expose
    private int flatScoreResult = 0;
    /**
     * 负场
     */
    @Expose
    private int lostScoreResult = 0;

    public LotteryScoreInfo(MixturePassResponse.GameInfo data) {
        super(data);
    }

    @Override
    public boolean isSelectPlay() {
        // Selection is judged from the three masks alone, since result is never set in this class.
        return winScoreResult != 0 || flatScoreResult != 0
                || lostScoreResult != 0;
    }

    public LotteryScoreInfo(LotteryScoreInfo info) {
        // The copy's play info comes from the group-1 lookup by event_id; the three masks and the
        // dan status are copied.
        super(OperationDataManager.getInstance().getMixtureGroup1Game(info.getPlayInfo().event_id));
        winScoreResult = info.winScoreResult;
        flatScoreResult = info.flatScoreResult;
        lostScoreResult = info.lostScoreResult;
        setSelectDanStatus(info.getSelectDanStatus());
    }

    public void setStatus(int halfIndex, int index) {
        switch (halfIndex) {
            case 0:
                // Selecting a win option sets its bit and, when that completes bits 0-12 (0x1FFF),
                // also sets bit 13. Selecting index 13 or higher sets all fourteen bits. Example:
                // 0x1FEF plus index 4 gives 0x1FFF, which becomes 0x3FFF.
                if ((winScoreResult & (0x00000001 << index)) == 0x00000000) {
                    if (index < 13) {
                        winScoreResult |= (0x00000001 << index);
                        if (winScoreResult == 0x00001FFF) {
                            winScoreResult = 0x00003FFF;
                        }
                    } else {
                        winScoreResult = 0x00003FFF;
                    }
                } else {
                    // Deselecting an option clears its bit and bit 13, so 0x3FFF minus index 2
                    // gives 0x1FFB; deselecting index 13 clears the whole mask.
                    winScoreResult &= ~(0x00000001 << index);
                    if (index < 13) {
                        winScoreResult &= ~(0x00000001 << 13);
                    } else {
                        winScoreResult = 0;
                    }
                }
                break;

            case 1:
                // Draw follows the same rules with five options, bits 0-4, and bit 5 as the
                // all-chosen bit, so completing 0x1F turns it into 0x3F.
                if ((flatScoreResult & (0x00000001 << index)) == 0x00000000) {
                    if (index < 5) {
                        flatScoreResult |= (0x00000001 << index);
                        if (flatScoreResult == 0x0000001F) {
                            flatScoreResult = 0x0000003F;
                        }
                    } else {
                        flatScoreResult = 0x0000003F;
                    }
                } else {
                    flatScoreResult &= ~(0x00000001 << index);
                    if (index < 5) {
                        flatScoreResult &= ~(0x00000001 << 5);
                    } else {
                        flatScoreResult = 0;
                    }
                }
                break;
            case 2:
                // Loss follows the win rules, with bits 0-12 and bit 13.
                if ((lostScoreResult & (0x00000001 << index)) == 0x00000000) {
                    if (index < 13) {
                        lostScoreResult |= (0x00000001 << index);
                        if (lostScoreResult == 0x00001FFF) {
                            lostScoreResult = 0x00003FFF;
                        }
                    } else {
                        lostScoreResult = 0x00003FFF;
                    }
                } else {
                    lostScoreResult &= ~(0x00000001 << index);
                    if (index < 13) {
                        lostScoreResult &= ~(0x00000001 << 13);
                    } else {
                        lostScoreResult = 0;
                    }
                }
                break;
            // Any other halfIndex leaves every mask unchanged.
            default:
                break;
        }
    }

    /**
     * Reports one bit of the chosen mask, including the extra all-chosen bit; an unknown halfIndex
     * gives false.
     */
    public boolean isSelect(int halfIndex, int index) {
        boolean result = false;
        switch (halfIndex) {
            case 0:
                if ((winScoreResult & (0x00000001 << index)) != 0x00000000) {
                    result = true;
                }
                break;

            case 1:
                if ((flatScoreResult & (0x00000001 << index)) != 0x00000000) {
                    result = true;
                }
                break;
            case 2:
                if ((lostScoreResult & (0x00000001 << index)) != 0x00000000) {
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public int getWinScore() {
        return winScoreResult;
    }

    public int getFlatScore() {
        return flatScoreResult;
    }

    public int getLostScore() {
        return lostScoreResult;
    }

    /**
     * Clears the three masks only; the dan status is left as it is.
     */
    public void clear() {
        winScoreResult = 0;
        flatScoreResult = 0;
        lostScoreResult = 0;
    }

    @Override
    public String toString() {
        StringBuffer scoreStr = new StringBuffer();

        scoreStr.append(getPlayInfo().home_team + "---"
                + getPlayInfo().guest_team + "winScoreResult : [");

        scoreStr.append(Integer.toString(winScoreResult, 2));

        scoreStr.append("]");

        scoreStr.append("  flatScoreResult : ["
                + Integer.toString(flatScoreResult, 2));

        scoreStr.append("]");

        scoreStr.append("  lostScoreResult : ["
                + Integer.toString(lostScoreResult, 2));

        return scoreStr.toString();
    }

    @Override
    public int getSelectNum() {
        int calLostResult;
        int result = 0;
        calLostResult = this.winScoreResult;
        int n = 13;
        for (int i = 0; i < n; i++) {
            if (((calLostResult) & (0x00000001 << i)) != 0) {
                ++result;
            }
        }

        calLostResult = this.flatScoreResult;
        for (int i = 0; i < 5; i++) {
            if (((calLostResult) & (0x00000001 << i)) != 0) {
                ++result;
            }
        }

        calLostResult = this.lostScoreResult;
        for (int i = 0; i < 13; i++) {
            if (((calLostResult) & (0x00000001 << i)) != 0) {
                ++result;
            }
        }
        return result;
    }

    @Override
    public double getMinRate() {
        double minRate = Double.MAX_VALUE;

        MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup1Game(getPlayInfo().event_id);
        if (info != null) {
            // The score string is read as one list, with win options at fields 0-12, draw at 13-17
            // and loss at 18-30, matching the offsets passed below.
            String[] oddStrs = info.score.split(",");

            // Each call folds one mask into the running minimum. The result is the smallest odd
            // picked across all three masks, or Double.MAX_VALUE when nothing is picked or the
            // lookup gives null.
            minRate = searchMinRate(oddStrs, winScoreResult, minRate, 13, 0);
            minRate = searchMinRate(oddStrs, flatScoreResult, minRate, 5, 13);
            minRate = searchMinRate(oddStrs, lostScoreResult, minRate, 13, 18);

            System.out.println(String.format("score item name %1$s, minRate %2$s",
                    getPlayInfo().home_team, minRate));
        }
        return minRate;
    }

    private double searchMinRate(String[] oddStrs, int result, double rate, int calIndex, int strIndex) {
        if (result > 0) {
            // Only bits below calIndex are read, which skips the all-chosen bit, and bit k maps to
            // field strIndex + k. Example: flat mask bit 2 reads field 15.
            for (int k = 0; k < calIndex; k++) {
                if ((result & (0x00000001 << k)) != 0) {
                    if (Double.parseDouble(oddStrs[strIndex + k]) > rate) {
                        continue;
                    } else {
                        rate = Double.parseDouble(oddStrs[strIndex + k]);
                    }
                }
            }
        }
        return rate;
    }

    @Override
    public double getMaxRate() {
        // Double.MIN_VALUE, the smallest positive double, is returned when nothing is picked or
        // the lookup gives null.
        double maxRate = Double.MIN_VALUE;

        MixturePassResponse.GameInfo info = OperationDataManager.getInstance().getMixtureGroup1Game(getPlayInfo().event_id);
        if (info != null) {
            String[] oddStrs = info.score.split(",");

            maxRate = searchMaxRate(oddStrs, winScoreResult, maxRate, 13, 0);
            maxRate = searchMaxRate(oddStrs, flatScoreResult, maxRate, 5, 13);
            maxRate = searchMaxRate(oddStrs, lostScoreResult, maxRate, 13, 18);

            System.out.println(String.format("score item name %1$s, maxRate %2$s",
                    getPlayInfo().home_team, maxRate));
        }

        return maxRate;
    }

    private double searchMaxRate(String[] oddStrs, int result, double rate, int calIndex, int strIndex) {
        if (result > 0) {
            for (int k = 0; k < calIndex; k++) {
                if ((result & (0x00000001 << k)) != 0) {
                    if (Double.parseDouble(oddStrs[strIndex + k]) < rate) {
                        continue;
                    } else {
                        rate = Double.parseDouble(oddStrs[strIndex + k]);
                    }
                }
            }
        }
        return rate;
    }

    @Override
    public void toJson(JSONArray scoreArr) {
        // The three groups are appended to the same array in win, draw, loss order, and each
        // option is written by its name from the matching AppConstants array.
        putScoreToJson(scoreArr, winScoreResult, 13, AppConstants.SCORE_WIN_OPTIONS);
        putScoreToJson(scoreArr, flatScoreResult, 5, AppConstants.SCORE_DRAW_OPTIONS);
        putScoreToJson(scoreArr, lostScoreResult, 13, AppConstants.SCORE_LOSE_OPTIONS);
    }

    private void putScoreToJson(JSONArray jsonArray, int result, int fee, String[] names) {
        // A zero mask writes nothing. Bit i is written as names[i], so each name array needs an
        // entry for every option index below fee.
        if (result > 0) {
            for (int i = 0; i < fee; i++) {
                if ((result & (0x00000001 << i)) != 0) {
                    jsonArray.put(names[i]);
                }
            }
        }
    }
}
