/*
 * Binds a list of ChatInfo messages to chat list rows. Each row shows the received or the sent
 * side, chosen by fromOrTo, and one content kind, chosen by status: plain or alert text with
 * inline face images, an order card parsed with Gson, a voice clip, a picture clipped to a bubble,
 * or an envelope card. getView reuses a ViewHolder and, in every branch, sets the visibility of
 * each sub-layout, because a recycled row may still show an earlier kind. Voice playback state is
 * shared across rows through playingPosition, each message's read flag and the two playing*View
 * fields; playToVoice, playFromVoice, the voice click handlers and stopPlaying keep these in step.
 * Pictures go through maskBubble and then drawBubble onto a nine-patch bubble, and a long press on
 * text opens one shared popup that copies the message content.
 */
package com.jalvirex.caipiao.chat.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.audio.AudioPlayer;
import com.jalvirex.caipiao.chat.entity.ChatInfo;
import com.jalvirex.caipiao.chat.face.EmojiMap;
import com.jalvirex.caipiao.commons.dialog.EnvelopeGrabDialog;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.view.CenteredImageSpan;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.response.Body;
import com.jalvirex.caipiao.response.CreatEnvelopeResponse;
import com.jalvirex.caipiao.response.EnvelopeInfoResponse;
import com.jalvirex.caipiao.task.EnvelopeInfoTask;
import com.jalvirex.caipiao.ui.BigPicActivity;
import com.jalvirex.caipiao.ui.EnvelopeResultActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatAdapter extends BaseAdapter {

    // 点击头像时回调，用于插入@昵称
    public interface MentionListener {

        /**
         * Receives "@" + nickname + " ", built in getView when the avatar of a received message is
         * tapped.
         */
        public void insertMention(CharSequence charSequence);

    }

    /**
     * Passed with each message's roles to LevelBadgeHelper.setRoleIcon, for both sides of the
     * chat.
     */
    private String myUid;

    // 弹出可复制说明～
    private PopupWindow popupWindow;
    /**
     * initPopupMenu builds the popup and its copy item once, and every long press reuses them;
     * showCopyMenu replaces the item's click listener each time, so it copies the message pressed
     * last.
     */
    private TextView copyMenuItem;
    /**
     * Animated icon of the sent or received voice clip now showing the play animation, or null.
     * Both play methods clear both fields before setting one, so at most one of the two is
     * non-null.
     */
    private View playingToView;
    private View playingFromView;

    private MentionListener mentionListener;// 处理@人回调
    private ImageLoader imageLoader;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions picOptions;
    private Bitmap defaultAvatar;
    private Context context;
    private List<ChatInfo> messages;
    private LayoutInflater inflater;
    protected long animDuration = 150;
    /**
     * Both bounds are set in the constructor from the display width and give the width of voice
     * bubbles, which grows with clip duration.
     */
    private int minBubbleWidth;
    private int maxBubbleWidth;
    /**
     * Index into messages of the clip started by a click, or -1 when none is playing. While it is
     * playing, that message's read flag is true, and the flag is what the handlers use to mean
     * "playing".
     */
    private int playingPosition = -1;

    /*
     * 方法描述：聊天消息适配器初始化操作
     * @param：@param context
     * @return
     */
    public ChatAdapter(Context context, List<ChatInfo> message,
                       MentionListener mentionListener, String myUid) {
        this.mentionListener = mentionListener;
        this.context = context;
        this.messages = message;
        this.myUid = myUid;
        // inflater must be set before initPopupMenu runs, because that method inflates the popup
        // layout with it.
        inflater = LayoutInflater.from(context);
        initPopupMenu();
        initOptions();

        // 计算气泡宽度
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // For a 1080-pixel-wide display this gives maxBubbleWidth 648 and minBubbleWidth 216.
        maxBubbleWidth = (int) (dm.widthPixels * 0.6f);
        minBubbleWidth = (int) (dm.widthPixels * 0.2f);
    }

    /**
     * Builds the shared loader options. Avatars use a circle-cropped copy of user_icon for an
     * empty, loading or failed load; pictures use transparent placeholders.
     */
    private void initOptions() {
        imageLoader = ImageLoader.getInstance();
        defaultAvatar = ImageUtils.cropToCircle(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.user_icon));
        // A corner radius of 360 is larger than half of a typical avatar size, so
        // RoundedBitmapDisplayer draws loaded avatars as circles, matching the cropped default.
        // Avatars are cached both in memory and on disk.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(
                        new BitmapDrawable(context.getResources(),
                                defaultAvatar))
                .showImageOnLoading(
                        new BitmapDrawable(context.getResources(),
                                defaultAvatar))
                .showImageOnFail(
                        new BitmapDrawable(context.getResources(),
                                defaultAvatar))
                .displayer(new RoundedBitmapDisplayer(360)).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // Picture thumbnails are cached on disk only. They are fetched with loadImage and drawn by
        // hand, so the placeholders here never reach a view.
        picOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.transparent)
                .showImageOnFail(R.color.transparent)
                .showImageOnLoading(R.color.transparent).cacheOnDisk(true)
                .build();
    }

    // 清除聊天记录
    public void clear() {
        // Empties the shared list in place and recycles the circular placeholder. defaultAvatar is
        // null afterwards, so the bitmap that getView gives rows without an avatar URL is gone.
        messages.clear();
        if (defaultAvatar != null && !defaultAvatar.isRecycled()) {
            defaultAvatar.recycle();
            defaultAvatar = null;
        }
    }

    /**
     * 方法描述：设置message列表，并将其按时间进行升序排列
     *
     * @param messageList
     * @return
     */
    public void setMessages(List<ChatInfo> messageList) {
        // Sorts the given list ascending by its "time" field while holding that list's monitor,
        // then adopts it as the backing list. No notifyDataSetChanged is sent here, so the caller
        // must send one for the rows to redraw.
        synchronized (messageList) {
            CommonUtils.sortByField(messageList, "time", "ASC");
            messages = messageList;
        }
    }

    /**
     * 方法描述：根据群成员uid更新消息的列表信息。
     */
    public void updateUserInfo(UserInfo user) {
        // Matches a message to the user by comparing toName with the uid, so toName holds the
        // sender's uid. It copies nickname, avatar URL, level (stored in type) and roles into
        // every matching message, and does not notify the list.
        for (ChatInfo chatInfo : messages) {
            if (chatInfo.toName.equals(user.uid)) {
                chatInfo.name = user.nick_name;
                chatInfo.iconFromUrl = user.avatar;
                chatInfo.type = user.level;
                chatInfo.roles = user.roles;
            }
        }
    }

    /**
     * 方法描述：更新加载状态的加载结果
     */
    public void setLoadingState(String remark, boolean isFailed) {
        // remark serves as a per-message key. Only the first message with an equal remark is
        // changed. The list is redrawn even when nothing matched, and a sent row with failed set
        // shows its progress bar.
        for (ChatInfo chatInfo : messages) {
            if (chatInfo.remark != null && chatInfo.remark.equals(remark)) {
                chatInfo.failed = isFailed;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 方法描述：更新消息的内容
     */
    public void updateContent(String remark, String content) {
        // Same lookup as setLoadingState: the first message whose remark equals the key gets the
        // new content, then all rows redraw.
        for (ChatInfo chatInfo : messages) {
            if (chatInfo.remark != null && chatInfo.remark.equals(remark)) {
                chatInfo.content = content;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever the list is re-sorted or cleared.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled this makes no row selectable as a list item; all taps are
        // handled by listeners on the child views set in getView.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates chat_lv_item once and caches every child lookup in a ViewHolder
        // stored as the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // No parent is passed, so the inflated row is not attached here; ListView attaches the
            // returned view itself.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.chat_lv_item, null);
            viewHolder.fromContainer = (ViewGroup) convertView
                    .findViewById(R.id.chart_from_container);
            viewHolder.toContainer = (ViewGroup) convertView
                    .findViewById(R.id.chart_to_container);
            viewHolder.fromText = (TextView) convertView
                    .findViewById(R.id.chatfrom_content);
            viewHolder.toText = (TextView) convertView
                    .findViewById(R.id.chatto_content);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.chat_time);
            viewHolder.fromNameText = (TextView) convertView
                    .findViewById(R.id.chatfrom_name);
            viewHolder.fromText1 = (TextView) convertView
                    .findViewById(R.id.chatfrom_content1);
            viewHolder.fromText2 = (TextView) convertView
                    .findViewById(R.id.chatfrom_content2);
            viewHolder.fromEnvelopeTitle = (TextView) convertView
                    .findViewById(R.id.chatfrom_envelope_content1);
            viewHolder.toText1 = (TextView) convertView
                    .findViewById(R.id.chatto_content1);
            viewHolder.toText2 = (TextView) convertView
                    .findViewById(R.id.chatto_content2);
            viewHolder.toEnvelopeTitle = (TextView) convertView
                    .findViewById(R.id.chatto_envelope_content1);
            viewHolder.fromLevelText = (TextView) convertView
                    .findViewById(R.id.lvl);
            viewHolder.toLevelText = (TextView) convertView
                    .findViewById(R.id.my_lvl);
            viewHolder.fromAvatar = (ImageView) convertView
                    .findViewById(R.id.chatfrom_icon);
            viewHolder.fromLevelIcon = (ImageView) convertView
                    .findViewById(R.id.icon_level);
            viewHolder.toLevelIcon = (ImageView) convertView
                    .findViewById(R.id.icon_level_my);
            viewHolder.toPicImage = (ImageView) convertView
                    .findViewById(R.id.chatto_pic);
            viewHolder.fromPicImage = (ImageView) convertView
                    .findViewById(R.id.chatfrom_pic);
            viewHolder.sendingProgress = (ProgressBar) convertView
                    .findViewById(R.id.loading);
            viewHolder.toAvatar = (ImageView) convertView
                    .findViewById(R.id.chatto_icon);
            viewHolder.fromTextLayout = (LinearLayout) convertView
                    .findViewById(R.id.chatfrom_type1);
            viewHolder.fromType2Layout = (LinearLayout) convertView
                    .findViewById(R.id.chatfrom_type2);
            viewHolder.fromVoiceLayout = (LinearLayout) convertView
                    .findViewById(R.id.chatfrom_type4);
            viewHolder.fromPicLayout = (LinearLayout) convertView
                    .findViewById(R.id.chatfrom_type5);
            viewHolder.fromEnvelopeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chatfrom_type6);
            viewHolder.toTextLayout = (LinearLayout) convertView
                    .findViewById(R.id.chatto_type1);
            viewHolder.toOrderLayout = (LinearLayout) convertView
                    .findViewById(R.id.chatto_type2);
            viewHolder.toVoiceLayout = (LinearLayout) convertView
                    .findViewById(R.id.chatto_type4);
            viewHolder.toPicLayout = convertView
                    .findViewById(R.id.chatto_type5);
            viewHolder.toEnvelopeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chatto_type6);
            viewHolder.toVoiceTime = (TextView) convertView
                    .findViewById(R.id.recorder_time);
            viewHolder.fromVoiceTime = (TextView) convertView
                    .findViewById(R.id.chatfrom_recorder_time);
            viewHolder.toVoiceLength = convertView
                    .findViewById(R.id.recorder_length);
            viewHolder.fromVoiceLength = convertView
                    .findViewById(R.id.chatfrom_recorder_length);
            viewHolder.rowLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps the visibility, text, tags and listeners of whatever message it
            // showed before, so every branch below resets them.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 预处理聊天显示界面的聊天记录
        if (messages.get(position).fromOrTo == 0) {// 接收到的消息
            viewHolder.toContainer.setVisibility(View.GONE);
            viewHolder.fromContainer.setVisibility(View.VISIBLE);
            // 1表示文本消息
            if (messages.get(position).status == 1
                    || messages.get(position).status == 3) {//3表示文本告警消息
                // Status 1 (text) and 3 (alert text) share this layout. The other four layouts are
                // hidden because the recycled row may have shown one of them.
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.fromTextLayout.setVisibility(View.VISIBLE);
                viewHolder.fromTextLayout
                        .setBackgroundResource(R.drawable.bg_bubble_white);
                viewHolder.fromType2Layout.setVisibility(View.GONE);
                viewHolder.fromVoiceLayout.setVisibility(View.GONE);
                viewHolder.fromPicLayout.setVisibility(View.GONE);
                viewHolder.fromEnvelopeLayout.setVisibility(View.GONE);

                // Face codes in the raw content are first rewritten to asset paths, then those
                // paths are replaced by image spans. The raw content in messages is left
                // unchanged, and that raw content is what the copy menu copies.
                String faceInfo = replaceFaces(messages.get(position).content);
                SpannableStringBuilder spannable = buildFaceText(
                        viewHolder.fromText, faceInfo);
                viewHolder.fromText.setText(spannable);

            } else if (messages.get(position).status == 2) {// 接收订单对象
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.fromTextLayout.setVisibility(View.GONE);
                viewHolder.fromType2Layout.setVisibility(View.VISIBLE);
                viewHolder.fromVoiceLayout.setVisibility(View.GONE);
                viewHolder.fromPicLayout.setVisibility(View.GONE);
                viewHolder.fromEnvelopeLayout.setVisibility(View.GONE);

                // The content of an order message is JSON mapped onto Body; the listener below
                // captures the parsed object.
                final Body body = new Gson().fromJson(messages.get(position).content,
                        Body.class);

                viewHolder.fromText1.setText(new StringBuilder(String
                        .valueOf(body.playType)).append("  ")
                        .append(body.state).toString());
                // A lotteryStatus of "2" shows the bonus through the bonus format string; any
                // other status, including null, shows the amount.
                if ("2".equals(body.lotteryStatus)) {
                    viewHolder.fromText2.setText(String.format(context
                            .getResources().getString(R.string.bonus),
                            body.bonus));
                } else {
                    viewHolder.fromText2.setText(String.format(context
                                    .getResources().getString(R.string.amount),
                            body.amount));
                }
                // A new listener replaces the recycled row's one each time, so a tap always opens
                // the order bound last.
                viewHolder.fromType2Layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openOrderDetail("订单详情", body.lotteryStatus,
                                body.order_id, body.uid, body.orderDetailUrl);
                    }

                });
            } else if (messages.get(position).status == 4) {// 语音
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.fromTextLayout.setVisibility(View.GONE);
                viewHolder.fromType2Layout.setVisibility(View.GONE);
                viewHolder.fromVoiceLayout.setVisibility(View.VISIBLE);
                viewHolder.fromPicLayout.setVisibility(View.GONE);
                viewHolder.fromEnvelopeLayout.setVisibility(View.GONE);

                // Duration comes from the "duration" string in the content JSON. If the key is
                // missing or not an integer, parseInt throws, duration stays 0, and the label and
                // width are not set for this row.
                int duration = 0;
                try {
                    duration = Integer.parseInt(new JSONObject(
                            messages.get(position).content).optString(
                            "duration"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Width grows by maxBubbleWidth/60 per second from minBubbleWidth. With max 648
                // and min 216: 10 s gives 216 + 10.8 × 10 = 324, and 40 s or more reaches the 648
                // cap.
                if (duration > 0) {
                    viewHolder.fromVoiceTime.setText(Math.round(duration)
                            + "\"");
                    ViewGroup.LayoutParams lParams = viewHolder.fromVoiceLength
                            .getLayoutParams();

                    if (minBubbleWidth + (maxBubbleWidth / 60.0f) * duration < maxBubbleWidth) {
                        lParams.width = (int) (minBubbleWidth + (maxBubbleWidth / 60.0f)
                                * duration);
                    } else {
                        lParams.width = maxBubbleWidth;
                    }
                    viewHolder.fromVoiceLength.setLayoutParams(lParams);
                }

                // read true means this clip is playing. Rebinding calls playFromVoice with stoped
                // true, which moves the animation to this row's icon without restarting audio;
                // otherwise the static icon is restored.
                if (messages.get(position).read) {
                    playFromVoice(position, viewHolder.fromVoiceLayout, true);
                } else {
                    viewHolder.fromVoiceLayout.findViewById(
                            R.id.chatfrom_id_recorder_anim).setBackgroundResource(
                            R.drawable.yuyin_3_1);
                }

                viewHolder.fromVoiceLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on the playing clip stops it. A tap on any other clip
                                // clears the read flag of the clip that was playing, marks this
                                // one and starts it, so only one message is flagged at a time.
                                if (messages.get(position).read) {
                                    messages.get(position).read = false;
                                    playingPosition = -1;
                                    AudioPlayer.pause();
                                    v.findViewById(R.id.chatfrom_id_recorder_anim)
                                            .setBackgroundResource(
                                                    R.drawable.yuyin_3_1);
                                } else {
                                    if (playingPosition != position
                                            && playingPosition >= 0) {
                                        messages.get(playingPosition).read = false;
                                    }
                                    messages.get(position).read = true;
                                    playingPosition = position;
                                    playFromVoice(position, v, false);
                                }
                            }
                        });
            } else if (messages.get(position).status == 5) {//图片
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.fromTextLayout.setVisibility(View.GONE);
                viewHolder.fromType2Layout.setVisibility(View.GONE);
                viewHolder.fromVoiceLayout.setVisibility(View.GONE);
                viewHolder.fromPicLayout.setVisibility(View.VISIBLE);
                viewHolder.fromEnvelopeLayout.setVisibility(View.GONE);

                // These defaults remain only when the content is not valid JSON. In that case
                // thumbUrl stays empty, no load starts, and the image keeps its 200 × 200 fallback
                // size.
                String url = "";
                String thumbUrl = "";
                String type = "";
                int thumbWidth = 200;
                int thumbHeight = 200;

                try {
                    JSONObject jsonObject = new JSONObject(
                            messages.get(position).content);
                    url = jsonObject.optString("url");
                    thumbUrl = jsonObject.optString("thumb_url");
                    type = jsonObject.optString("type");
                    // optInt returns 0 for a missing key. A zero size then stops the bubble from
                    // being drawn in onLoadingComplete.
                    thumbWidth = jsonObject.optInt("thumb_width");
                    thumbHeight = jsonObject.optInt("thumb_height");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tag records which thumbnail this ImageView is for. Clearing the drawable
                // when the URL differs keeps a recycled row from showing the previous message's
                // picture until the new one arrives.
                if (!thumbUrl.equals(viewHolder.fromPicImage.getTag())) {
                    viewHolder.fromPicImage.setImageDrawable(null);
                }
                viewHolder.fromPicImage.setTag(thumbUrl);
                if (thumbUrl != null && !"".equals(thumbUrl)
                        && ("jpg".equals(type) || "png".equals(type))) {

                    // Thumbnails wider than two thirds of the screen width are scaled down,
                    // keeping their aspect ratio. With a screen width of 1080 the limit is 720, so
                    // 900 × 600 becomes 720 × 2·1080·600/3/900 = 480; the multiplications come
                    // before the divisions to limit integer truncation.
                    if (thumbWidth > 2 * DeviceUtil.getScreenWidth() / 3) {
                        thumbHeight = 2 * DeviceUtil.getScreenWidth()
                                * thumbHeight / 3 / thumbWidth;
                        thumbWidth = 2 * DeviceUtil.getScreenWidth() / 3;
                    }
                    viewHolder.fromPicImage
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    thumbWidth, thumbHeight));

                    // loadImage does not bind the bitmap to a view, so the callback draws it
                    // itself and first checks the tag and size.
                    imageLoader.loadImage(thumbUrl, picOptions,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    // The white nine-patch serves both as the clipping mask and as
                                    // the frame drawn behind the picture.
                                    Bitmap bg = BitmapFactory.decodeResource(
                                            context.getResources(),
                                            R.drawable.bg_bubble_white);
                                    // The bubble is drawn at the size set in the view's layout
                                    // params. If that size is zero, or the row now shows another
                                    // picture, the loaded image is skipped.
                                    if (imageUri.equals(viewHolder.fromPicImage.getTag())
                                            && viewHolder.fromPicImage
                                            .getLayoutParams().width != 0
                                            && viewHolder.fromPicImage
                                            .getLayoutParams().height != 0) {
                                        // maskBubble crops the picture to the bubble shape at the
                                        // layout size, then drawBubble lays that crop over the
                                        // bubble background at the same size.
                                        Bitmap bitmap = drawBubble(
                                                bg,
                                                maskBubble(
                                                        bg,
                                                        loadedImage,
                                                        viewHolder.fromPicImage
                                                                .getLayoutParams().width,
                                                        viewHolder.fromPicImage
                                                                .getLayoutParams().height),
                                                viewHolder.fromPicImage
                                                        .getLayoutParams().width,
                                                viewHolder.fromPicImage
                                                        .getLayoutParams().height);
                                        viewHolder.fromPicImage
                                                .setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }
                            });

                }

                // Opens the full-size url, not the thumbnail, in BigPicActivity.
                viewHolder.fromPicImage.setOnClickListener(new PicClickListener(
                        url, type));
            } else if (messages.get(position).status == 6) {
                try {
                    // Parsing comes before any visibility change, so the card is shown only when
                    // the content maps onto CreatEnvelope; otherwise the catch hides the whole
                    // row.
                    final CreatEnvelopeResponse.CreatEnvelope envelope = new Gson().fromJson(
                            messages.get(position).content,
                            CreatEnvelopeResponse.CreatEnvelope.class);
                    viewHolder.fromEnvelopeTitle.setText(envelope.title);
                    viewHolder.fromEnvelopeLayout
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {// 按下查看红包时触发红包查看任务
                                    openEnvelope(true, envelope.id);

                                }
                            });

                    viewHolder.rowLayout.setVisibility(View.VISIBLE);
                    viewHolder.fromTextLayout.setVisibility(View.GONE);
                    viewHolder.fromType2Layout.setVisibility(View.GONE);
                    viewHolder.fromVoiceLayout.setVisibility(View.GONE);
                    viewHolder.fromPicLayout.setVisibility(View.GONE);
                    viewHolder.fromEnvelopeLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    viewHolder.rowLayout.setVisibility(View.GONE);
                }
            } else {
                // Unknown status values hide the row's content while keeping the avatar and time
                // handling below.
                viewHolder.rowLayout.setVisibility(View.GONE);
            }
            // The timestamp is shown only for messages whose sending flag is set; TimeFormatter
            // receives the time as a string.
            if (messages.get(position).sending) {
                viewHolder.timeText.setText(TimeFormatter.formatTime(messages.get(
                        position).time + ""));
                viewHolder.timeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeText.setVisibility(View.GONE);
            }
            // With no avatar URL, any pending load into this recycled ImageView is cancelled
            // before the placeholder is set, so a late avatar from the previous message cannot
            // overwrite it.
            if (messages.get(position).iconFromUrl != null
                    && !"".equals(messages.get(position).iconFromUrl)) {
                imageLoader.displayImage(messages.get(position).iconFromUrl,
                        viewHolder.fromAvatar, avatarOptions);
            } else {
                imageLoader.cancelDisplayTask(viewHolder.fromAvatar);
                viewHolder.fromAvatar.setImageBitmap(defaultAvatar);
            }

            // This final choice overrides the background set in the text branch. A message whose
            // toName equals this fixed value, or an alert message, gets the orange bubble with
            // white text; all others get white with black text.
            if ("10087".equals(messages.get(position).toName)) {// 判断是系统消息
                viewHolder.fromTextLayout
                        .setBackgroundResource(R.drawable.bg_bubble_orange);
                viewHolder.fromText.setTextColor(context.getResources()
                        .getColor(R.color.white));
            } else if (messages.get(position).status == 3) {// 判断是告警消息
                viewHolder.fromTextLayout
                        .setBackgroundResource(R.drawable.bg_bubble_orange);
                viewHolder.fromText.setTextColor(context.getResources()
                        .getColor(R.color.white));
            } else {
                viewHolder.fromTextLayout
                        .setBackgroundResource(R.drawable.bg_bubble_white);
                viewHolder.fromText.setTextColor(context.getResources()
                        .getColor(R.color.black));
            }
            // 显示昵称和等级图标、背景
            viewHolder.fromNameText.setText(messages.get(position).name);
            // Role icon, level text color and the avatar's level frame all come from the message's
            // type (level), and the role icon also depends on the roles and myUid.
            LevelBadgeHelper.setRoleIcon(context, messages.get(position).type,
                    viewHolder.fromLevelIcon, messages.get(position).roles,
                    myUid);
            LevelBadgeHelper.setLevelTextColor(context,
                    messages.get(position).type, viewHolder.fromLevelText,
                    viewHolder.fromNameText
            );
            LevelBadgeHelper.setLevelBackgroundIcon(context,
                    messages.get(position).type, viewHolder.fromAvatar);

        } else {// 发出的消息
            // Sent messages use the right-hand container. The branches mirror the received ones
            // but use the to* views and the green bubble.
            viewHolder.toContainer.setVisibility(View.VISIBLE);
            viewHolder.fromContainer.setVisibility(View.GONE);
            // 判断发出的消息的类型
            if (messages.get(position).status == 1
                    || messages.get(position).status == 3) {
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.toTextLayout.setVisibility(View.VISIBLE);
                viewHolder.toOrderLayout.setVisibility(View.GONE);
                viewHolder.toVoiceLayout.setVisibility(View.GONE);
                viewHolder.toPicLayout.setVisibility(View.GONE);
                viewHolder.toEnvelopeLayout.setVisibility(View.GONE);

                String faceInfo = replaceFaces(messages.get(position).content);
                SpannableStringBuilder spannable = buildFaceText(
                        viewHolder.toText, faceInfo);
                viewHolder.toText.setText(spannable);
            } else if (messages.get(position).status == 2) {
                // Same order card as on the received side: Body is parsed from the JSON content,
                // and the bonus or amount text depends on lotteryStatus.
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.toTextLayout.setVisibility(View.GONE);
                viewHolder.toOrderLayout.setVisibility(View.VISIBLE);
                viewHolder.toVoiceLayout.setVisibility(View.GONE);
                viewHolder.toPicLayout.setVisibility(View.GONE);
                viewHolder.toEnvelopeLayout.setVisibility(View.GONE);

                final Body body = new Gson().fromJson(messages.get(position).content,
                        Body.class);

                viewHolder.toText1.setText(new StringBuilder(String
                        .valueOf(body.playType)).append("  ")
                        .append(body.state).toString());
                if ("2".equals(body.lotteryStatus)) {
                    viewHolder.toText2.setText(String.format(context
                            .getResources().getString(R.string.bonus),
                            body.bonus));
                } else {
                    viewHolder.toText2.setText(String.format(context
                                    .getResources().getString(R.string.amount),
                            body.amount));
                }
                viewHolder.toOrderLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openOrderDetail("订单详情", body.lotteryStatus,
                                body.order_id, body.uid, body.orderDetailUrl);
                    }

                });
            } else if (messages.get(position).status == 4) {
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.toTextLayout.setVisibility(View.GONE);
                viewHolder.toOrderLayout.setVisibility(View.GONE);
                viewHolder.toVoiceLayout.setVisibility(View.VISIBLE);
                viewHolder.toPicLayout.setVisibility(View.GONE);
                viewHolder.toEnvelopeLayout.setVisibility(View.GONE);

                // Same duration parse and width formula as for received voice clips.
                int duration = 0;
                try {
                    duration = Integer.parseInt(new JSONObject(
                            messages.get(position).content).optString(
                            "duration"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (duration > 0) {
                    viewHolder.toVoiceTime.setText(Math.round(duration)
                            + "\"");
                    ViewGroup.LayoutParams lParams = viewHolder.toVoiceLength
                            .getLayoutParams();

                    if (minBubbleWidth + (maxBubbleWidth / 60.0f) * duration < maxBubbleWidth) {
                        lParams.width = (int) (minBubbleWidth + (maxBubbleWidth / 60.0f)
                                * duration);
                    } else {
                        lParams.width = maxBubbleWidth;
                    }
                    viewHolder.toVoiceLength.setLayoutParams(lParams);
                }

                // Rebinding a playing sent clip only moves the animation to this row's icon;
                // otherwise the static sent icon is shown.
                if (messages.get(position).read) {
                    playToVoice(position, viewHolder.toVoiceLayout, true);
                } else {
                    viewHolder.toVoiceLayout.findViewById(
                            R.id.id_recorder_anim).setBackgroundResource(
                            R.drawable.yuyin_3);
                }

                // Same toggle as for received clips, using the sent animation view and
                // playToVoice.
                viewHolder.toVoiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messages.get(position).read) {
                            messages.get(position).read = false;
                            playingPosition = -1;
                            AudioPlayer.pause();
                            v.findViewById(R.id.id_recorder_anim)
                                    .setBackgroundResource(
                                            R.drawable.yuyin_3);

                        } else {
                            if (playingPosition != position
                                    && playingPosition >= 0) {
                                messages.get(playingPosition).read = false;
                            }

                            messages.get(position).read = true;
                            playingPosition = position;

                            playToVoice(position, v, false);
                        }
                    }
                });
            } else if (messages.get(position).status == 5) {
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.toTextLayout.setVisibility(View.GONE);
                viewHolder.toOrderLayout.setVisibility(View.GONE);
                viewHolder.toVoiceLayout.setVisibility(View.GONE);
                viewHolder.toPicLayout.setVisibility(View.VISIBLE);
                viewHolder.toEnvelopeLayout.setVisibility(View.GONE);

                String url = "";
                String thumbUrl = "";
                String type = "";
                int thumbWidth = 200;
                int thumbHeight = 200;

                // Same JSON fields and fallbacks as for received pictures.
                try {
                    JSONObject jsonObject = new JSONObject(
                            messages.get(position).content);
                    url = jsonObject.optString("url");
                    thumbUrl = jsonObject.optString("thumb_url");
                    type = jsonObject.optString("type");
                    thumbWidth = jsonObject.optInt("thumb_width");
                    thumbHeight = jsonObject.optInt("thumb_height");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same tag check as on the received side, so a recycled row drops the previous
                // picture.
                if (!thumbUrl.equals(viewHolder.toPicImage.getTag())) {
                    viewHolder.toPicImage.setImageDrawable(null);
                }
                viewHolder.toPicImage.setTag(thumbUrl);
                // visible marks a local file already drawn once. Until then, the bitmap is decoded
                // from the path in toIconResId, so a just-sent picture can show before its
                // thumbnail is fetched. When the file cannot be decoded, the bitmap is null and
                // the else branch sizes from the JSON.
                Bitmap bitmap = messages.get(position).visible ? null : BitmapFactory
                        .decodeFile(messages.get(position).toIconResId);
                if (bitmap != null) {


                    int sourceHeight = bitmap.getHeight();
                    int sourceWidth = bitmap.getWidth();

                    // A local image larger than 600 high or 400 wide is fitted by its dominant
                    // rounded ratio. For example, 1800 high by 600 wide gives ratios 3 and 2, so
                    // the result is 600 × 200. 900 high by 1200 wide gives ratios 2 and 3, so the
                    // result is 300 high by 400 wide.
                    if (sourceHeight > 600 || sourceWidth > 400) {

                        int heightRatio = Math
                                .round((float) sourceHeight / 600);
                        int widthRatio = Math.round((float) sourceWidth / 400);
                        if (heightRatio > widthRatio) {
                            thumbHeight = 600;
                            thumbWidth = sourceWidth * 600 / sourceHeight;
                        } else {
                            thumbHeight = sourceHeight * 400 / sourceWidth;
                            thumbWidth = 400;
                        }
                    }

                    // The same two-thirds screen width cap as for received pictures, applied after
                    // the local fit.
                    if (thumbWidth > 2 * DeviceUtil.getScreenWidth() / 3) {
                        thumbHeight = DeviceUtil.getScreenWidth() * thumbHeight
                                * 2 / 3 / thumbWidth;
                        thumbWidth = 2 * DeviceUtil.getScreenWidth() / 3;
                    }

                    // RelativeLayout params are used here, where the received side uses
                    // LinearLayout params, to match each ImageView's parent type.
                    viewHolder.toPicImage.setLayoutParams(new RelativeLayout.LayoutParams(
                            thumbWidth, thumbHeight));

                    viewHolder.toPicImage.setImageDrawable(null);

                    Bitmap bg = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.bg_bubble_green);
                    Bitmap result = drawBubble(bg,
                            maskBubble(bg, bitmap, thumbWidth, thumbHeight),
                            thumbWidth, thumbHeight);
                    viewHolder.toPicImage.setImageBitmap(result);
                    // Later binds skip the local decode and rely on the fetched thumbnail, which
                    // is drawn at the layout size set in the else branch.
                    messages.get(position).visible = true;
                } else {
                    // No local bitmap: the size comes from the JSON thumbnail size, capped at two
                    // thirds of the screen width.
                    if (thumbWidth > 2 * DeviceUtil.getScreenWidth() / 3) {
                        thumbHeight = DeviceUtil.getScreenWidth() * thumbHeight
                                * 2 / 3 / thumbWidth;
                        thumbWidth = 2 * DeviceUtil.getScreenWidth() / 3;
                    }
                    viewHolder.toPicImage.setLayoutParams(new RelativeLayout.LayoutParams(
                            thumbWidth, thumbHeight));
                }

                if (thumbUrl != null && !"".equals(thumbUrl)
                        && ("jpg".equals(type) || "png".equals(type))) {
                    // If a local bitmap was drawn first, the fetched thumbnail later replaces it
                    // at the same layout params size.
                    imageLoader.loadImage(thumbUrl, picOptions,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    Bitmap bg = BitmapFactory.decodeResource(
                                            context.getResources(),
                                            R.drawable.bg_bubble_green);
                                    // Same as for received pictures: drawn at the layout params'
                                    // size, and skipped if that size is zero or the row now shows
                                    // another picture.
                                    if (imageUri.equals(viewHolder.toPicImage.getTag())
                                            && viewHolder.toPicImage
                                            .getLayoutParams().width != 0
                                            && viewHolder.toPicImage
                                            .getLayoutParams().height != 0) {
                                        Bitmap bitmap = drawBubble(
                                                bg,
                                                maskBubble(
                                                        bg,
                                                        loadedImage,
                                                        viewHolder.toPicImage
                                                                .getLayoutParams().width,
                                                        viewHolder.toPicImage
                                                                .getLayoutParams().height),
                                                viewHolder.toPicImage
                                                        .getLayoutParams().width,
                                                viewHolder.toPicImage
                                                        .getLayoutParams().height);
                                        viewHolder.toPicImage
                                                .setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }
                            });
                }

                viewHolder.toPicImage.setOnClickListener(new PicClickListener(
                        url, type));

            } else if (messages.get(position).status == 6) {
                // Unlike the received branch, the card is made visible before parsing; a parse
                // failure still hides the whole row.
                viewHolder.rowLayout.setVisibility(View.VISIBLE);
                viewHolder.toTextLayout.setVisibility(View.GONE);
                viewHolder.toOrderLayout.setVisibility(View.GONE);
                viewHolder.toVoiceLayout.setVisibility(View.GONE);
                viewHolder.toPicLayout.setVisibility(View.GONE);
                viewHolder.toEnvelopeLayout.setVisibility(View.VISIBLE);
                try {
                    final CreatEnvelopeResponse.CreatEnvelope envelope = new Gson().fromJson(messages.get(position).content, CreatEnvelopeResponse.CreatEnvelope.class);
                    viewHolder.toEnvelopeTitle.setText(envelope.title);
                    viewHolder.toEnvelopeLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openEnvelope(true, envelope.id);
                        }
                    });
                } catch (Exception e) {
                    viewHolder.rowLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.rowLayout.setVisibility(View.GONE);
            }
            // As on the received side, the time shows only when sending is set.
            if (messages.get(position).sending) {// 显示聊天消息显示时间
                viewHolder.timeText.setText(TimeFormatter.formatTime(messages.get(
                        position).time + ""));
                viewHolder.timeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeText.setVisibility(View.GONE);
            }

            // Alert messages get the orange right-hand bubble with white text; everything else
            // gets green with black text.
            if (messages.get(position).status == 3) {// 判断是告警消息
                viewHolder.toTextLayout
                        .setBackgroundResource(R.drawable.bg_bubble_orange_right);
                viewHolder.toText.setTextColor(context.getResources()
                        .getColor(R.color.white));
            } else {
                viewHolder.toTextLayout
                        .setBackgroundResource(R.drawable.bg_bubble_green);
                viewHolder.toText.setTextColor(context.getResources()
                        .getColor(R.color.black));
            }

            // Same avatar handling as received rows: load the URL, or cancel any pending load and
            // show the circular placeholder.
            if (messages.get(position).iconFromUrl != null
                    && !"".equals(messages.get(position).iconFromUrl)) {
                // 显示头像
                imageLoader.displayImage(messages.get(position).iconFromUrl,
                        viewHolder.toAvatar, avatarOptions);
            } else {
                imageLoader.cancelDisplayTask(viewHolder.toAvatar);
                viewHolder.toAvatar.setImageBitmap(defaultAvatar);
            }

            // Badge helpers get the same arguments as on the received side, with the sent-side
            // views.
            LevelBadgeHelper.setRoleIcon(context, messages.get(position).type,
                    viewHolder.toLevelIcon, messages.get(position).roles,
                    myUid);
            LevelBadgeHelper.setLevelBackgroundIcon(context, messages.get(position).type, viewHolder.toAvatar);
            LevelBadgeHelper.setLevelTextColor(context, messages.get(position).type, viewHolder.toLevelText,
                    viewHolder.toNameText
            );
            // 判断消息的发送状态
            if (messages.get(position).failed) {
                // The progress bar is shown when the message's failed flag is set, which
                // setLoadingState controls through the message's remark.
                viewHolder.sendingProgress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sendingProgress.setVisibility(View.GONE);
            }
        }
        // 设置消息的头像事件
        viewHolder.fromAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mentionListener != null) {
                    System.out.println("--------fromIcon-----");
                    // The listener captures this bind's position, so the name inserted is that of
                    // the message now shown in the row.
                    mentionListener.insertMention("@"
                            + messages.get(position).name + " ");
                }
            }
        });
        // 设置消息体的拷贝点击事件监听
        viewHolder.fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // These listeners do nothing on click; setting them makes both text views clickable.
        viewHolder.toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Long-press handlers get the row view, the position and the direction; the pressed text
        // view's screen location decides where the copy popup appears.
        viewHolder.fromText
                .setOnLongClickListener(new MessageLongClickListener(
                        convertView, position, messages.get(position).fromOrTo));
        viewHolder.toText
                .setOnLongClickListener(new MessageLongClickListener(
                        convertView, position, messages.get(position).fromOrTo));
        return convertView;
    }

    /**
     * 方法描述：播放聊天界面的语音消息
     *
     * @param position
     * @param view
     * @param stoped   true 只显示播放动画，false 开始播放
     */
    private void playToVoice(final int position, View view, boolean stoped) {
        // Plays or re-shows a sent voice clip. With stoped true it only restarts the animation on
        // this row's icon, which getView uses when rebinding a playing row. With false it also
        // restarts audio. The url comes from the content JSON and stays empty if that does not
        // parse.
        String url = "";

        try {
            url = (new JSONObject(messages.get(position).content))
                    .optString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the sent and received icons are reset first, because only one clip plays at a time
        // and the previous one may be on either side.
        if (playingToView != null) {
            playingToView.setBackgroundResource(R.drawable.yuyin_3);
            playingToView = null;
        }
        if (playingFromView != null) {
            playingFromView.setBackgroundResource(R.drawable.yuyin_3_1);
            playingFromView = null;
        }

        // The view passed in is the voice layout, whose child carries the animation; playingToView
        // now tracks that child so later calls can reset it.
        playingToView = view.findViewById(R.id.id_recorder_anim);
        playingToView.setBackgroundResource(R.drawable.play);

        // The play drawable must be an animation list for this cast; setting it as the background
        // is what makes getBackground return it.
        AnimationDrawable animationDrawable = (AnimationDrawable) playingToView
                .getBackground();
        animationDrawable.start();

        // Any running clip is paused before the new one starts, so switching clips never plays two
        // at once.
        if (!stoped) {
            AudioPlayer.pause();

            // AudioPlayer gets the message's toIconResId, the url from the content JSON and a
            // completion callback.
            AudioPlayer.play(messages.get(position).toIconResId, url,
                    new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When playback ends, the static icon returns and the playing flags
                            // are cleared, so a later rebind shows the row as idle.
                            playingToView.setBackgroundResource(R.drawable.yuyin_3);
                            messages.get(position).read = false;
                            playingPosition = -1;
                        }
                    });
        }
    }

    /**
     * 方法描述：播放聊天界面的语音消息(From表示别人，to表示自己)
     * position
     * true 只显示播放动画，false 开始播放
     */
    private void playFromVoice(final int position, View view, boolean stoped) {
        // Mirror of playToVoice for received clips, using chatfrom_id_recorder_anim, the from_play
        // animation and the yuyin_3_1 static icon.
        String url = "";

        try {
            url = (new JSONObject(messages.get(position).content))
                    .optString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playingToView != null) {
            playingToView.setBackgroundResource(R.drawable.yuyin_3);
            playingToView = null;
        }
        if (playingFromView != null) {
            playingFromView.setBackgroundResource(R.drawable.yuyin_3_1);
            playingFromView = null;
        }

        // playingFromView now tracks the received clip's animated icon.
        playingFromView = view.findViewById(R.id.chatfrom_id_recorder_anim);
        playingFromView.setBackgroundResource(R.drawable.from_play);

        AnimationDrawable animationDrawable = (AnimationDrawable) playingFromView
                .getBackground();
        animationDrawable.start();

        if (!stoped) {
            AudioPlayer.pause();

            AudioPlayer.play(messages.get(position).toIconResId, url,
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playingFromView.setBackgroundResource(R.drawable.yuyin_3_1);
                            messages.get(position).read = false;
                            playingPosition = -1;
                        }
                    });
        }
    }

    /**
     * 方法描述：停止播放
     *
     * @param
     * @return
     */
    public void stopPlaying() {
        // Acts only while a clip is flagged as playing. It clears the flag and playingPosition and
        // restores both static icons; it does not call AudioPlayer itself.
        if (playingPosition >= 0 && messages.get(playingPosition).read) {
            messages.get(playingPosition).read = false;
            playingPosition = -1;

            if (playingToView != null) {
                playingToView.setBackgroundResource(R.drawable.yuyin_3);
                playingToView = null;
            }
            if (playingFromView != null) {
                playingFromView.setBackgroundResource(R.drawable.yuyin_3_1);
                playingFromView = null;
            }
        }
    }

    /**
     * 方法描述：呼出或者弹出订单
     *
     * @param
     * @return
     */
    private void openOrderDetail(String title, String orderStatus,
                                 String orderId, String uid, String orderDetailUrl) {
        // Opens WXEntryActivity on an order detail page whose load URL is built from uid and
        // orderId, and passes title, the "Room" source tag, orderId, uid and orderStatus as
        // extras.
        Intent intent = new Intent(context, WXEntryActivity.class);

        intent.putExtra("loadurl","http://app.lottery.example/v1.0/group/order_detail?uid="
                + uid + "&order_id=" + orderId);
        intent.putExtra("titlecontent", title);
        intent.putExtra("from", "Room");
        intent.putExtra("orderId", orderId);
        intent.putExtra("uid", uid);
        intent.putExtra("orderStatus", orderStatus);
        context.startActivity(intent);
    }

    /**
     * 方法描述：将表情代码替换为表情图片路径
     *
     * @param content
     * @return
     */
    private String replaceFaces(String content) {
        // Matches a "[" followed by one to three characters and a "]", for example a two-character
        // face code in brackets. Tokens that are not keys in EmojiMap.emojis are left as text.
        Pattern pattern = Pattern.compile("(\\[.{1,3}\\])");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String tempText = matcher.group();
            // Each match scans the whole map until it finds an equal key, so the cost grows with
            // the number of faces in the map for each token.
            Iterator<Entry<String, String>> emojisIterator = EmojiMap.emojis.entrySet()
                    .iterator();

            Entry<String, String> entry;
            while (emojisIterator.hasNext()) {
                entry = emojisIterator.next();
                if (entry.getKey().equals(tempText)) {
                    // String.replace rewrites every occurrence at once. The matcher keeps running
                    // over the original text, so later repeats of the same token find nothing left
                    // to replace.
                    content = content.replace(tempText, "[face/png/"
                            + entry.getValue() + "]");
                    break;
                }
            }
        }
        return content;
    }

    /**
     * 方法描述：将表情图片路径转换成图片显示
     *
     * @param textView
     * @param content
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder buildFaceText(TextView textView,
                                                 String content) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);

        // Only paths of the form "[face/png/f_static_" + three digits + ".png]" become images, so
        // a map value shows as an image only when it names such a file.
        Pattern pattern = Pattern.compile("(\\[face/png/f_static_)\\d{3}(.png\\])");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String tempText = matcher.group();

            // Stripping the brackets leaves the asset path, such as face/png/f_static_012.png.
            String key = tempText.substring("[".length(),
                    tempText.length() - "]".length());

            try {
                final InputStream is = context.getAssets().open(key);
                // The face is decoded from assets and scaled and center-cropped to a square whose
                // side is face_hight dp in pixels.
                final Bitmap b = ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeStream(is),
                        DensityUtils.dpToPx(Integer.parseInt(context.getResources().getString(R.string.face_hight)),
                                context), DensityUtils.dpToPx(
                                Integer.parseInt(context.getResources().getString(R.string.face_hight)), context));
                is.close();
                CenteredImageSpan imageSpan = new CenteredImageSpan(context, b);
                // The span replaces the whole path token, so the text view shows the image instead
                // of the path characters.
                spannable.setSpan(imageSpan, matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                // A missing asset leaves that token showing as plain text, and the other faces are
                // still converted.
                e.printStackTrace();
            }
        }
        return spannable;
    }

    /**
     * Caches the child views of one chat_lv_item row. Both the received and the sent view sets are
     * kept in every row, and getView hides one side's container.
     */
    private class ViewHolder {
        private ViewGroup fromContainer;
        private ViewGroup toContainer;
        private TextView fromText;
        private TextView toText;
        private TextView timeText;
        private TextView toNameText;
        private TextView fromNameText;
        private TextView fromText1;
        private TextView fromText2;
        private TextView fromEnvelopeTitle;
        private TextView toText1;
        private TextView toEnvelopeTitle;
        private TextView toText2;
        private TextView fromLevelText;
        private TextView toLevelText;
        private ImageView fromAvatar;
        private ImageView toAvatar;
        private ImageView fromLevelIcon;
        private ImageView toLevelIcon;
        private ImageView toPicImage;
        private ImageView fromPicImage;
        private ProgressBar sendingProgress;
        private RelativeLayout rowLayout;
        private LinearLayout toTextLayout;
        private LinearLayout fromType2Layout;
        private LinearLayout toOrderLayout;
        private LinearLayout fromVoiceLayout;
        private LinearLayout fromPicLayout;
        private RelativeLayout fromEnvelopeLayout;
        private LinearLayout toVoiceLayout;
        private LinearLayout fromTextLayout;
        private View toPicLayout;
        private RelativeLayout toEnvelopeLayout;
        private TextView toVoiceTime;
        private TextView fromVoiceTime;
        private View toVoiceLength;
        private View fromVoiceLength;
    }

    /**
     * Captures the full-size url and type when the row is bound, so tapping a picture opens that
     * message's picture in BigPicActivity.
     */
    private class PicClickListener implements View.OnClickListener {

        private String picUrl;
        private String picType;

        private PicClickListener(String picUrl, String picType) {
            this.picUrl = picUrl;
            this.picType = picType;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, BigPicActivity.class);
            intent.putExtra("url", picUrl);
            intent.putExtra("type", picType);
            context.startActivity(intent);
        }
    }

    /**
     * Captures the position when the row is bound and, on a long press, opens the copy popup at
     * the pressed view. Returning true consumes the press, so no click follows.
     */
    private class MessageLongClickListener implements View.OnLongClickListener {

        private int position;
        private View itemView;
        private int messageType;

        private MessageLongClickListener(View itemView, int position,
                                         int messageType) {
            this.position = position;
            this.itemView = itemView;
            this.messageType = messageType;
        }

        @Override
        public boolean onLongClick(View v) {
            int[] location = new int[2];
            // getLocationOnScreen gives the view's top-left corner in screen pixels; the popup's
            // top-left is placed there.
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            showCopyMenu(v, x, y, itemView, position, messageType);
            return true;
        }
    }

    /**
     * 方法描述： 初始化popupWindow，设置view
     *
     * @return void
     */
    private void initPopupMenu() {
        // The popup is built once per adapter at wrap-content size from the copy/delete menu
        // layout; only the copy item is wired up.
        View view = inflater.inflate(
                R.layout.chat_item_copy_delete_menu, null);
        copyMenuItem = (TextView) view.findViewById(R.id.chat_copy_menu);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, lets a PopupWindow close on outside
        // touches on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 方法描述： 显示popupWindow
     *
     * @return void
     */
    @SuppressWarnings("deprecation")
    private void showCopyMenu(final View v, int x, int y, View itemView,
                              final int position, final int messageType) {

        // The popup is shown first; focusable and outside-touchable are set afterwards, and
        // update() applies them to the window already on screen.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        // 使其可聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        copyMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The raw content of the pressed message is copied, so face codes stay in their
                // bracket form.
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null,
                        messages.get(position).content);
                clipboard.setPrimaryClip(clip);
            }
        });

        // Needed because the focus and outside-touch flags changed after showAtLocation.
        popupWindow.update();
        popupWindow.isShowing();
    }

    /**
     * Draws the nine-patch bubble b stretched to width × height, then draws picture s scaled to
     * the same rectangle with SRC_IN. The result keeps picture pixels only where the bubble is
     * opaque, in a new ARGB_4444 bitmap.
     */
    private static Bitmap maskBubble(final Bitmap b, final Bitmap s,
                                     final int width, final int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect screenRect = new Rect(0, 0, width, height);
        Rect sourceRect = new Rect(0, 0, s.getWidth(), s.getHeight());
        paint.setAntiAlias(true);

        // getNinePatchChunk holds the stretch data only when b was decoded from a nine-patch
        // resource, as the bg_bubble_* drawables are here.
        NinePatch np = new NinePatch(b, b.getNinePatchChunk(), null);
        np.draw(canvas, screenRect);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(s, sourceRect, screenRect, paint);
        return bitmap;
    }

    /**
     * Draws the bubble b again at width × height and lays s over it. s is expected to be the same
     * size, which is why the source and destination rectangles are equal.
     */
    private static Bitmap drawBubble(final Bitmap b, final Bitmap s,
                                     final int width, final int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect screenRect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);

        NinePatch np = new NinePatch(b, b.getNinePatchChunk(), null);
        np.draw(canvas, screenRect);
        // The source rectangle equals the target size, so the masked picture from maskBubble is
        // copied 1:1 without scaling.
        canvas.drawBitmap(s, screenRect, new Rect(0, 0, width, height), paint);
        return bitmap;
    }

    /**
     * <param name="myEnvelope">是否是自己的红包</param><param name="envelopeId">红包id</param>
     */
    private void openEnvelope(final boolean myEnvelope, final String envelopeId) {
        // Fetches envelope details through EnvelopeInfoTask. Both call sites in getView pass true
        // for myEnvelope, whichever side the card is on.
        EnvelopeInfoTask task = new EnvelopeInfoTask(context, myEnvelope, envelopeId) {

            @Override
            protected void showLoadingView() {
                super.showLoadingView();
            }

            @Override
            protected void onSuccess(EnvelopeInfoResponse result) {
                // Only a code of 0 with data opens anything. grabbed 0 shows the grab dialog; any
                // other grabbed value opens the result screen with the envelope id. Other
                // responses are ignored.
                if (result != null && result.code == 0 && result.data != null) {
                    if (result.data.grabbed == 0) {
                        new EnvelopeGrabDialog(context, envelopeId, result.data).show();
                    } else {
                        Intent intent = new Intent(context, EnvelopeResultActivity.class);
                        intent.putExtra("id", envelopeId);
                        context.startActivity(intent);
                    }
                }
            }

        };
        // execute starts the task; its results arrive through onSuccess above.
        task.execute();
    }
}
