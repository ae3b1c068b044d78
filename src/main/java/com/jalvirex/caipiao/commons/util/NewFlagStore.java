/*
 * Stores per-room records as Gson-serialized lists of IsNewSetResponse in PrefStore2 and answers
 * whether a room has news or should show a flag. Key is_new holds each room's last unique id and
 * time, used by isNewer and saveNewRecord; other keys, chosen by the caller or fixed as
 * is_new_flag, hold per-room is_show entries. Methods that change a list read it whole, change it
 * in memory and write it all back, and a stored empty string means no records. A separate boolean
 * key holds the system red dot flag.
 */
package com.jalvirex.caipiao.commons.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.IsNewSetResponse;
import com.jalvirex.caipiao.response.RoomListResponse;

import java.util.ArrayList;
import java.util.List;

public class NewFlagStore {

    public static boolean saveEnabled = false;
    public static boolean newFlagEnabled = true;
    public static boolean showNewEnabled = true;
    public static boolean redDotEnabled = true;

    private static PrefStore2 prefs = PrefStore2.getInstance(XSHApplication.instance, PrefStore2.PREFS_NAME);

    /**
     * 判断直播间是否比上次查看时有更新(更新为true,否则为false)
     */
    public static boolean isNewer(String key, String time) {
        // Starts true, so room "0" or an empty store always count as newer.
        boolean back = true;

        Gson gson = new Gson();
        List<IsNewSetResponse> lists;

        String s = prefs.getString("is_new", "");
        if (!"0".equals(key) && !"".equals(s)) {
            // Once records exist, a room with no record counts as not newer. Example: a stored
            // time of 1000 gives true for "1500" and false for "1000"; time must be numeric or
            // parseLong throws.
            back = false;
            lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
            }.getType());
            for (IsNewSetResponse mList : lists) {
                if (key.equals(mList.rid)) {
                    if (Long.parseLong(time) > mList.time) {
                        back = true;
                    }
                }
            }
        }

        System.out.println("是否保存数据：--"+back);
        return back;
    }

    /**
     * 保存房间信息：最后一条的unique_id，time
     */
    public static void saveNewRecord(String rid, String uniqueId, String time) {

        System.out.println("保存数据：--"+uniqueId);
        List<IsNewSetResponse> lists;

        Gson gson = new Gson();

        String s = prefs.getString("is_new", "");
        // A room id of "0" stores nothing and clears the system red flag instead.
        if (!"0".equals(rid)) {
            if (!"".equals(s)) {
                lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
                }.getType());
                for (IsNewSetResponse mList : lists) {
                    // The break right after remove ends the for-each before it advances, which
                    // would otherwise throw ConcurrentModificationException; only the first
                    // matching record is dropped.
                    if (rid.equals(mList.rid)) {
                        lists.remove(mList);
                        break;
                    }
                }
            } else {
                lists = new ArrayList<IsNewSetResponse>();
            }

            IsNewSetResponse file = new IsNewSetResponse();
            file.rid = rid;
            file.last_unique_id = uniqueId;
            // time is parsed before anything is written, so a non-numeric time throws and leaves
            // the store unchanged.
            file.time = Long.parseLong(time);
            lists.add(file);

            String m = gson.toJson(lists);

            prefs.put("is_new", m);
        }else {
            //房间不存在时
            setSystemRedFlag(false);
        }
    }

    /**
     * 判断是否应该显示房间的标签(true,false)
     */
    public static boolean isShown(String rid, String key) {
        List<IsNewSetResponse> lists;

        Gson gson = new Gson();

        String s = prefs.getString(key, "");
        if (!"".equals(s)) {
            lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
            }.getType());
            for (IsNewSetResponse mList : lists) {
                if (rid.equals(mList.rid) && mList.is_show) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
    判断房间列表中是否有可显示的标签
    * */
    public static boolean hasNewRoomFlag(List<RoomListResponse.RoomResponse> roomList, int type) {
        List<IsNewSetResponse> lists;

        Gson gson = new Gson();

        String s = prefs.getString("is_new_flag", "");
        if(!"".equals(s)){
            boolean back = false;

            lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
            }.getType());
            for (IsNewSetResponse mList : lists) {
                for (RoomListResponse.RoomResponse room : roomList) {
                    // A match needs both the room's type and its rid to agree with a stored
                    // record; break leaves only the inner loop, but back never returns to false.
                    if (type == room.type && room.rid.equals(mList.rid)){
                        if (mList.is_show){
                            back = true;
                            break;
                        }
                    }
                }
            }
            return back;
        }
        return false;
    }

    /**
     * 设置房间显示状态
     */
    public static void setRoomShown(String rid, String key, boolean is_show) {
        List<IsNewSetResponse> lists;

        Gson gson = new Gson();

        String s = prefs.getString(key, "");
        if (!"".equals(s)) {
            lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
            }.getType());
            for (IsNewSetResponse mList : lists) {
                if (rid.equals(mList.rid)) {
                    lists.remove(mList);
                    break;
                }
            }
        }else {
            lists = new ArrayList<IsNewSetResponse>();
        }

        // The replacement holds only rid and is_show, so any time or last_unique_id on the old
        // record is lost, and the record moves to the end of the list.
        IsNewSetResponse file = new IsNewSetResponse();
        file.rid = rid;
        file.is_show = is_show;
        lists.add(file);

        String m = gson.toJson(lists);

        prefs.put(key, m);
    }

    public static void setAllShown(String key, boolean is_show) {
        List<IsNewSetResponse> lists;
        Gson gson = new Gson();

        String s = prefs.getString(key, "");
        // An empty store stays empty; only existing records change.
        if (!"".equals(s)) {
            //遍历并修改状态
            lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
            }.getType());
            for (IsNewSetResponse mList : lists) {
                mList.is_show = is_show;
            }
            String m = gson.toJson(lists);

            prefs.put(key, m);
        }
    }

    public static void clearAllRecords() {
        // Only is_new is cleared; flag lists under other keys remain.
        prefs.put("is_new", "");
    }

    public static void removeRecord(String rid) {
        List<IsNewSetResponse> lists;

        Gson gson = new Gson();

        String s = prefs.getString("is_new", "");
        if (!"".equals(s)){
            lists = gson.fromJson(s, new TypeToken<List<IsNewSetResponse>>() {
                    }.getType());
            for (IsNewSetResponse mList : lists) {
                if (rid.equals(mList.rid)) {
                    lists.remove(mList);
                    break;
                }
            }
        }else {
            lists = new ArrayList<IsNewSetResponse>();
        }

        // With nothing stored this writes an empty JSON array, not an empty string, which isNewer
        // treats as records present: every room except "0" then counts as not newer, unlike after
        // clearAllRecords.
        String m = gson.toJson(lists);

        prefs.put("is_new", m);
    }

    /**
     * 设置系统小红点标记
     */
    public static void setSystemRedFlag(boolean b){
        prefs.put("system_red_flag", Boolean.valueOf(b));
    }

    /**
     * False until setSystemRedFlag has been called.
     */
    public static boolean isSystemRedFlag(){
        return prefs.getBoolean("system_red_flag", false);
    }
}
