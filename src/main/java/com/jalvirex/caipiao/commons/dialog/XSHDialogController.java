/*
 * Builds the content of an alert-style dialog inside a given Window. Callers first store the
 * title, message, icon, buttons and custom view, either directly or through AlertParams.apply.
 * They then call installContent once, which inflates lf_alert_dialog and fills or hides each panel
 * from that stored state. Every button shares one ControllerClickListener, which posts the
 * button's Message and then a dismiss Message to a ButtonHandler; the handler calls the button's
 * listener and then dismisses the dialog. After installContent, only the title, message and icon
 * setters touch live views, because button text and the custom view are read once during setup.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class XSHDialogController {
   private final Context context;
   /**
    * Passed to ButtonHandler for listener callbacks, and also sent as the object of each dismiss
    * message.
    */
   final DialogInterface dialogInterface;
   private final Window window;
   private CharSequence title;
   private CharSequence message;
   /**
    * When this is non-null and no message is set, the list replaces the message scroller in the
    * content panel; setupView then gives it the adapter and checkedItem.
    */
   ListView listView;
   private View customView;
   /**
    * -1 means no icon resource has been chosen. setupTitle prefers a positive id, then the icon
    * drawable, and hides the icon only when there is neither and the id is 0. With -1 and no
    * drawable, the layout's own icon is left as it is.
    */
   private int iconId = -1;
   private Drawable icon;
   private ImageView iconView;
   private TextView titleView;
   private TextView messageView;
   private ScrollView scrollView;
   private boolean hasCustomSpacing;
   /**
    * Applied to the custom frame only when useCustomPadding is true; setView sets that flag and
    * setViewWithoutPadding clears it.
    */
   public int paddingLeft;
   public int paddingTop;
   public int paddingRight;
   public int paddingBottom;
   public boolean useCustomPadding = false;
   /**
    * -1 means no row is preselected; any value above -1 is checked and scrolled to once the
    * adapter is attached.
    */
   public int checkedItem = -1;

   public ListAdapter adapter;

   /**
    * Built in the constructor through Handler's no-argument constructor, so it posts to the Looper
    * of the thread that creates the controller, and that thread needs a Looper.
    */
   Handler handler;

   /**
    * Field initializers run before the constructor body, so this listener exists before any button
    * is wired; one instance serves all three buttons and tells them apart by reference.
    */
   View.OnClickListener buttonClickListener = new ControllerClickListener(this);

   Button positiveButton;
   private CharSequence positiveButtonText;
   /**
    * Kept as a template: each click sends a copy, because a sent Message is recycled and cannot be
    * sent again.
    */
   Message positiveMessage;

   Button negativeButton;
   private CharSequence negativeButtonText;
   Message negativeMessage;

   Button neutralButton;
   private CharSequence neutralButtonText;
   Message neutralMessage;

   public XSHDialogController(Context context, DialogInterface di, Window window) {
      this.context = context;
      this.dialogInterface = di;
      this.window = window;

      this.handler = new ButtonHandler(di);
   }

   /**
    * A ListView whose every constructor sets recycleEnabled to true.
    */
   public static class RecycleListView extends ListView {
      boolean recycleEnabled;

      public RecycleListView(Context context) {
         super(context);
         this.recycleEnabled = true;
      }

      public RecycleListView(Context context, AttributeSet attrs) {
         super(context, attrs);
         this.recycleEnabled = true;
      }

      public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
         this.recycleEnabled = true;
      }

   }

   /**
    * Gives a lone visible button the dialog_button_bottom drawable; setupButtons calls this only
    * when exactly one button shows.
    */
   private void setButtonBackground(Button button) {
      button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_button_bottom));
   }

   /**
    * Records the panels from top to bottom in two four-slot arrays, reads the style's drawable ids
    * with their defaults, and finally attaches the adapter to the list. Four slots are enough
    * because each of the four panels adds at most one entry.
    */
   private void setupView(LinearLayout topPanel, LinearLayout contentPanel, View customPanel,
         boolean hasButtons, TypedArray a, boolean hasTitle, View buttonPanel) {

      // getResourceId returns the style's id at that index, or the given drawable when the style
      // leaves that index unset.
      int indexTopPanel = a.getResourceId(7, R.drawable.common_rectangle_dialog);
      int indexTopPanelFullSingle = a.getResourceId(1, R.drawable.common_rectangle_dialog_top);
      int indexTopPanelFullTop = a.getResourceId(2, R.drawable.common_rectangle_dialog_center);
      int indexTopPanelFullMiddle = a.getResourceId(3, R.drawable.common_rectangle_dialog_bottom);

      int indexCustomPanel = a.getResourceId(4, R.drawable.common_rectangle_dialog);
      int indexCustomPanelFullSingle = a.getResourceId(5, R.drawable.common_rectangle_dialog_top);
      int indexCustomPanelFullTop = a.getResourceId(6, R.drawable.common_rectangle_dialog_center);
      int indexCustomPanelFullMiddle = a.getResourceId(7, R.drawable.common_rectangle_dialog_bottom);

      int indexButtonPanel = a.getResourceId(8, R.drawable.common_rectangle_dialog_bottom);

      int totalCount = 0;

      View[] viewToProcess = new View[4];

      boolean[] viewBelowOfInterest = new boolean[4];

      if (hasTitle) {
         viewToProcess[totalCount] = topPanel;
         viewBelowOfInterest[totalCount] = false;
         totalCount++;
      }

      // The content panel always takes a slot and holds null when it is GONE. With a title,
      // content, a custom panel and buttons, the slots are 0 for top, 1 for content, 2 for custom
      // and 3 for buttons.
      viewToProcess[totalCount] =
            (contentPanel.getVisibility() == View.GONE) ? null
                  : contentPanel;
      viewBelowOfInterest[totalCount] = listView != null;
      totalCount++;

      if (customPanel != null) {
         viewToProcess[totalCount] = customPanel;
         viewBelowOfInterest[totalCount] = hasCustomSpacing;
         totalCount++;
      }

      // The button panel is the last possible entry, so totalCount is not advanced after it.
      if (hasButtons) {
         viewToProcess[totalCount] = buttonPanel;
         viewBelowOfInterest[totalCount] = true;
      }

      // When there is no message, setupMessage has already placed the list. With checkedItem 3,
      // row 3 is checked and scrolled into view.
      if (listView != null) {
         if (adapter != null) {
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
               listView.setItemChecked(checkedItem, true);
               listView.setSelection(checkedItem);
            }
         }
      }
   }
   /**
    * Searches depth first, visiting children from last to first, and stops at the first view that
    * reports itself as a text editor; a view that is not a ViewGroup answers only for itself.
    */
   static boolean hasTextEditor(View root) {
      if (root.onCheckIsTextEditor()) {
         return true;
      }

      if (root instanceof ViewGroup) {
         ViewGroup vg = (ViewGroup) root;
         int i = vg.getChildCount();
         while (i > 0) {
            i--;
            View child = vg.getChildAt(i);
            if (hasTextEditor(child)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * TextUtils.isEmpty treats a null title and a zero-length title alike, so either one hides the
    * title template, the icon and the whole top panel. The result tells setupLayout whether a
    * title is shown.
    */
   private boolean setupTitle(LinearLayout topPanel) {
      boolean hasTitle = true;

      if (!TextUtils.isEmpty(title)) {
         hasTitle = true;
      } else {
         hasTitle = false;
      }

      // Looked up before the branch because both the shown-title path and the hidden-title path
      // use it.
      iconView = (ImageView) window.findViewById(R.id.icon);
      if (hasTitle) {

         titleView = (TextView) window.findViewById(R.id.alertTitle);

         titleView.setText(title);

         if (iconId > 0) {
            iconView.setImageResource(iconId);
         } else if (icon != null) {
            iconView.setImageDrawable(icon);
         } else if (iconId == 0) {
            // With id 0 and no drawable, the title takes over the icon's padding before the icon
            // is removed from layout.
            titleView.setPadding(iconView.getPaddingLeft(),
                  iconView.getPaddingTop(),
                  iconView.getPaddingRight(),
                  iconView.getPaddingBottom());
            iconView.setVisibility(View.GONE);
         }
      } else {
         window.findViewById(R.id.title_template).setVisibility(View.GONE);
         iconView.setVisibility(View.GONE);
         topPanel.setVisibility(View.GONE);
      }

      return hasTitle;
   }

   /**
    * Fills the inflated layout in a fixed order. setupMessage runs first because it may move the
    * list into the content panel or hide that panel, and setupView later reads that panel's
    * visibility.
    */
   private void setupLayout() {

      LinearLayout contentPanel =
            (LinearLayout) window.findViewById(R.id.contentPanel);
      setupMessage(contentPanel);

      boolean hasButtons = setupButtons();

      LinearLayout topPanel =
            (LinearLayout) window.findViewById(R.id.topPanel);
      // No AttributeSet is given, so the values come from the theme's alertDialogStyle. The array
      // must be recycled, which happens only after setupView has read it.
      final TypedArray a =
            context.obtainStyledAttributes(
                  null, R.styleable.alertDialogAttrs, R.attr.alertDialogStyle, 0);

      boolean hasTitle = setupTitle(topPanel);

      View view = window.findViewById(R.id.buttonPanel);
      // With no button text the whole panel is GONE, though each button still has the listener
      // that setupButtons gave it.
      if (!hasButtons) {
         view.setVisibility(View.GONE);
      }

      FrameLayout customPanel = null;

      if (customView != null) {
         customPanel = (FrameLayout) window.findViewById(R.id.customPanel);

         FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
         // The custom view goes into the custom frame inside customPanel, wrap-content wide and
         // match-parent tall.
         custom.addView(customView,new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT,
               ViewGroup.LayoutParams.MATCH_PARENT));
         // The padding comes from setView; after setViewWithoutPadding the frame keeps its own
         // padding.
         if (useCustomPadding) {
            custom.setPadding(paddingLeft, paddingTop, paddingRight,
                  paddingBottom);
         }

         // With a list present, the custom panel gets weight 0, so it takes no share of the
         // leftover height.
         if (listView != null) {
            ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
         }
      } else {
         window.findViewById(R.id.customPanel).setVisibility(View.GONE);
      }

      // The title divider stays visible only when there is a title and neither a message nor a
      // custom view, such as a title above a list alone.
      if (hasTitle) {
         if (message != null || customView != null) {
            View divider = window.findViewById(R.id.titleDivider);
            divider.setVisibility(View.GONE);
         }
      }

      setupView(topPanel, contentPanel, customPanel, hasButtons, a, hasTitle, view);

      a.recycle();
   }

   /**
    * The scroller is made non-focusable; key scrolling reaches it through onKeyDown and onKeyUp.
    */
   private void setupMessage(LinearLayout contentPanel) {
      scrollView = (ScrollView) window.findViewById(R.id.scrollView);
      scrollView.setFocusable(false);

      messageView = (TextView) window.findViewById(R.id.message);
      // A layout without a message view leaves the content panel untouched.
      if (messageView == null) {
         return;
      }

      // Only null counts as no message: an empty string still keeps the message view visible, just
      // blank.
      if (message != null) {
         messageView.setText(message);
      } else {
         messageView.setVisibility(View.GONE);
         scrollView.removeView(messageView);

         // With no message, the list replaces the scroller, and the content panel gets zero height
         // with weight 1 so it fills the leftover height. With no list either, the panel is
         // hidden.
         if (listView != null) {
            contentPanel.removeView(window.findViewById(R.id.scrollView));
            contentPanel.addView(listView, new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
         } else {
            contentPanel.setVisibility(View.GONE);
         }
      }
   }

   /**
    * N is a bit mask of the visible buttons: positive 1, negative 2, neutral 4. Positive plus
    * neutral gives 5, which matches no single-button case, so those backgrounds stay as the layout
    * sets them. Returns whether any button has text.
    */
   private boolean setupButtons() {
      int N = 0;
      boolean hasButtons = false;

      positiveButton = (Button) window.findViewById(R.id.button1);
      // Listeners are set before the visibility check, so every button is wired even when it is
      // hidden.
      positiveButton.setOnClickListener(buttonClickListener);

      if (TextUtils.isEmpty(positiveButtonText)) {
         positiveButton.setVisibility(View.GONE);
      } else {
         positiveButton.setText(positiveButtonText);
         positiveButton.setVisibility(View.VISIBLE);

         hasButtons = true;
         N = 1;
      }

      negativeButton = (Button) window.findViewById(R.id.button2);
      negativeButton.setOnClickListener(buttonClickListener);

      if (TextUtils.isEmpty(negativeButtonText)) {
         negativeButton.setVisibility(View.GONE);
      } else {
         negativeButton.setText(negativeButtonText);
         negativeButton.setVisibility(View.VISIBLE);
         hasButtons = true;
         N |= 2;
      }

      neutralButton = (Button) window.findViewById(R.id.button3);
      neutralButton.setOnClickListener(buttonClickListener);

      if (TextUtils.isEmpty(neutralButtonText)) {
         neutralButton.setVisibility(View.GONE);
      } else {
         neutralButton.setText(neutralButtonText);
         neutralButton.setVisibility(View.VISIBLE);

         hasButtons = true;
         N |= 4;
      }

      // a single visible button gets the bottom background
      if (N == 1) {
         setButtonBackground(positiveButton);
      } else if (N == 2) {
         setButtonBackground(negativeButton);
      } else if (N == 4) {
         setButtonBackground(neutralButton);
      }

      return hasButtons;
   }

   /**
    * Must run after the setters, since setupLayout reads the stored state once. requestFeature has
    * to come before setContentView, because Android rejects feature requests once content is set.
    */
   public void installContent() {
      window.requestFeature(Window.FEATURE_NO_TITLE);
      // When the custom view holds no text editor, FLAG_ALT_FOCUSABLE_IM keeps the window from
      // taking the input method. When it does hold one, the flag stays off so the keyboard can
      // reach the editor.
      if (customView == null || !hasTextEditor(customView)) {
         window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
               WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      }
      window.setContentView(R.layout.lf_alert_dialog);

      window.setGravity(Gravity.CENTER_VERTICAL);
      setupLayout();

   }

   /**
    * Stores the id for setupTitle and, once the icon view exists, applies it at once: a positive
    * id shows the resource, 0 hides the view and a negative id changes nothing. Hiding here does
    * not move the icon's padding onto the title, as setupTitle does.
    */
   public void setIcon(int resId) {
      iconId = resId;
      if (iconView != null) {
         if (resId > 0) {
            iconView.setImageResource(iconId);
         } else if (resId == 0) {
            iconView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Stores text and message for setupButtons, so it takes effect only before installContent. With
    * a listener but no Message, it builds one on handler with what set to the button id and obj
    * set to the listener, the form ButtonHandler expects. With neither, a click only dismisses.
    */
   public void setButton(int whichButton, CharSequence text,
                         DialogInterface.OnClickListener listener, Message msg) {

      if (msg == null && listener != null) {
         msg = handler.obtainMessage(whichButton, listener);
      }

      switch (whichButton) {

         case DialogInterface.BUTTON_POSITIVE:
            positiveButtonText = text;
            positiveMessage = msg;
            break;

         case DialogInterface.BUTTON_NEGATIVE:
            negativeButtonText = text;
            negativeMessage = msg;
            break;

         case DialogInterface.BUTTON_NEUTRAL:
            neutralButtonText = text;
            neutralMessage = msg;
            break;

         default:
            throw new IllegalArgumentException("Button does not exist");
      }
   }

   /**
    * A null drawable is stored but leaves the shown icon as it is.
    */
   public void setIcon(Drawable icon) {
      this.icon = icon;
      if ((iconView != null) && (this.icon != null)) {
         iconView.setImageDrawable(icon);
      }
   }

   /**
    * Sets useCustomPadding so that setupLayout applies these four paddings to the custom frame.
    */
   public void setView(View view, int paddingLeft, int paddingTop, int paddingRight,
                       int paddingBottom) {
      customView = view;
      useCustomPadding = true;

      this.paddingBottom = paddingBottom;
      this.paddingLeft = paddingLeft;
      this.paddingRight = paddingRight;
      this.paddingTop = paddingTop;
   }

   public void setTitle(CharSequence title) {
      this.title = title;

      if (titleView != null) {
         titleView.setText(title);
      }
   }

   /**
    * Read only by setupView, as the custom panel's flag.
    */
   public void setHasCustomSpacing(boolean hasCustomSpacing) {
      this.hasCustomSpacing = hasCustomSpacing;
   }

   /**
    * Forwards the key to the message scroller; before installContent, scrollView is null and this
    * returns false.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return scrollView != null && scrollView.executeKeyEvent(event);
   }

   public void setViewWithoutPadding(View view) {
      customView = view;
      useCustomPadding = false;
   }

   /**
    * After installContent, the new text shows only if a message existed at setup, because
    * setupMessage hides and detaches the message view when message was null.
    */
   public void setMessage(CharSequence message) {
      this.message = message;

      if (messageView != null) {
         messageView.setText(message);
      }
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      return scrollView != null && scrollView.executeKeyEvent(event);
   }

   /**
    * Runs a button's listener (what = the button, obj = the listener), and dismisses the dialog on
    * MSG_DISMISS_DIALOG, which every button click sends after its own message.
    */
   static final class ButtonHandler extends Handler {
      /**
       * The button constants are -1, -2 and -3, so 1 cannot collide with them in the switch; a
       * message with any other what is ignored.
       */
      static final int MSG_DISMISS_DIALOG = 1;

      private final DialogInterface dialog;

      ButtonHandler(DialogInterface dialog) {
         this.dialog = dialog;
      }

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
               ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
               break;
            case MSG_DISMISS_DIALOG:
               ((DialogInterface) msg.obj).dismiss();
               break;
         }
      }
   }

   /**
    * Sends the clicked button's message, if it has one, then the dismiss message.
    */
   static final class ControllerClickListener implements View.OnClickListener {
      private final XSHDialogController controller;

      ControllerClickListener(XSHDialogController controller) {
         this.controller = controller;
      }

      @Override
      public void onClick(View v) {
         // A button with no message still falls through to the dismiss below.
         Message m = null;
         if (v == controller.positiveButton && controller.positiveMessage != null) {
            m = Message.obtain(controller.positiveMessage);
         } else if (v == controller.negativeButton && controller.negativeMessage != null) {
            m = Message.obtain(controller.negativeMessage);
         } else if (v == controller.neutralButton && controller.neutralMessage != null) {
            m = Message.obtain(controller.neutralMessage);
         }
         if (m != null) {
            m.sendToTarget();
         }
         // Both messages go to the same handler and the button's message is queued first, so its
         // listener runs while the dialog is still showing, before the dismiss.
         controller.handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, controller.dialogInterface)
               .sendToTarget();
      }
   }

   /**
    * What XSHAlertDialog.Builder gathers, copied into a controller by apply().
    */
   public static class AlertParams {
      public final Context context;
      public CharSequence title;
      public CharSequence message;
      public CharSequence positiveButtonText;
      public DialogInterface.OnClickListener positiveButtonListener;
      public CharSequence negativeButtonText;
      public DialogInterface.OnClickListener negativeButtonListener;
      public CharSequence neutralButtonText;
      public DialogInterface.OnClickListener neutralButtonListener;
      public boolean cancelable = true;
      public DialogInterface.OnCancelListener onCancelListener;
      public DialogInterface.OnKeyListener onKeyListener;
      public View view;
      public boolean viewSpacingSpecified = false;
      public int viewSpacingLeft;
      public int viewSpacingTop;
      public int viewSpacingRight;
      public int viewSpacingBottom;
      public boolean forceInverseBackground;

      public AlertParams(Context context) {
         this.context = context;
      }

      /**
       * Copies only non-null values, so unset ones keep the controller's defaults. A button is
       * passed on whenever its text is non-null, even if empty, though setupButtons then hides an
       * empty one. Must run before installContent, which reads button text and the custom view
       * only once.
       */
      public void apply(XSHDialogController controller) {
         if (title != null) {
            controller.setTitle(title);
         }
         if (message != null) {
            controller.setMessage(message);
         }
         if (positiveButtonText != null) {
            controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                  positiveButtonListener, null);
         }
         if (negativeButtonText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                  negativeButtonListener, null);
         }
         if (neutralButtonText != null) {
            controller.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                  neutralButtonListener, null);
         }
         if (view != null) {
            // viewSpacingSpecified chooses between the padded custom view and the unpadded one.
            if (viewSpacingSpecified) {
               controller.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                     viewSpacingBottom);
            } else {
               controller.setViewWithoutPadding(view);
            }
         }
      }
   }
}
