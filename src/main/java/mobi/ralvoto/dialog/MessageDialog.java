/*
 * Builds a custom Android dialog with a title, a message or custom content view, an optional icon
 * and up to four generated buttons. Setters other than setPersistent only record values in a
 * DialogBuilder2 params object. onCreate runs on the first show and reads those values to inflate
 * one of two layouts, fill the content and create buttons with ids 4097 to 4100. After the window
 * appears, DialogShowListener calls layoutButtons, which sizes and positions the buttons from the
 * measured button area. Each button's click listener reads its callback from params and then
 * dismisses the dialog.
 */
package mobi.ralvoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ralvoto.dialogs.ButtonIds;
import mobi.ralvoto.dialogs.IconIds;
import mobi.ralvoto.dialogs.IdRes;
import mobi.ralvoto.dialogs.ImageIds;
import mobi.ralvoto.dialogs.LayoutRes;
import mobi.ralvoto.trial.FontUtils;

public class MessageDialog extends Dialog {
    /**
     * A value of 1 puts buttons side by side and any other value stacks them; onCreate forces 1
     * when params.dimBackground is set.
     */
    private int layoutMode;
    /**
     * Static, so constructing any dialog reloads the typefaces used by every dialog.
     */
    private static Typeface titleTypeface;
	private static Typeface buttonTypeface;
	private int buttonCount = 0;
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	/**
	 * Starts from the static defaultTextSize. That default begins at 10, and onCreate replaces it
	 * with a dimension resource, so dialogs created afterwards start from that value;
	 * layoutButtons recomputes it.
	 */
	private int dividerSpacing = defaultTextSize;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	private static int defaultTextSize = 10;
	/**
	 * When true, the back key is consumed without dismissing; see onKeyUp.
	 */
	private boolean persistent = false;
	private final int themeResId;
    private Context context;
    private LinearLayout backgroundLayout;
    private FrameLayout contentLayout;
    private RelativeLayout buttonLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private Button fourthButton;
	/**
	 * Created in the constructor; the setters write to it, and onCreate, layoutButtons and the
	 * click listeners read from it.
	 */
	DialogBuilder2 params;
	/**
	 * Root view inflated in onCreate; it is null until the first show, and the builder's
	 * animations run on it.
	 */
	View dialogView;

	public MessageDialog(Context context, int theme, int mode) {
	    super(context, theme);
	    this.params = new DialogBuilder2(context);
	    this.context = context;
	    this.themeResId = theme;
	    this.layoutMode = mode;
        buttonTypeface = FontUtils.getButtonTypeface(context);
        titleTypeface = FontUtils.getTitleTypeface(context);
    }

	/**
	 * Rounds by adding 0.5 before truncating: at density 1.5, 3 dp is 4.5, plus 0.5 gives 5 px.
	 */
	private int dpToPx(Context context, int dp) {
	    float f = context.getResources().getDisplayMetrics().density;
	    return (int)((float)dp * f + 0.5F);
	}

	// Compares the buttons' text lengths and returns the id of the first longest one.
	private int findWidestButtonId() {
		// m holds the longest length seen so far. With lengths 4, 6 and 5, the second button's id
		// is returned. Returns 0 if there is no first button and no later button has text.
		int m = 0;
		int mid = 0;
		if (firstButton != null) {
			mid = firstButton.getId();
			m = firstButton.getText().length();
		}
		if (secondButton != null &&  secondButton.getText().length() > m) {
			mid = secondButton.getId();
			m = secondButton.getText().length();
		}
		if (thirdButton != null &&  thirdButton.getText().length() > m) {
			mid = thirdButton.getId();
			m = thirdButton.getText().length();
		}
		if (fourthButton != null &&  fourthButton.getText().length() > m) {
			mid = fourthButton.getId();
			m = fourthButton.getText().length();
		}
		return mid;
	}
	
	/**
	 * Runs from DialogShowListener after the window is shown, because it reads the button area's
	 * measured width and height. Buttons under the alternate layout flag are placed by the first
	 * branch, all others by the second.
	 */
	public void layoutButtons() {
        this.layoutWidth = this.buttonLayout.getWidth();
        this.layoutHeight = this.buttonLayout.getHeight();
        this.paddingLeft = this.buttonLayout.getPaddingLeft();
        this.paddingRight = this.buttonLayout.getPaddingRight();
        int pxTen = this.dpToPx(this.context, 10) * 4;
        int widestBtnId;
        int buttonWidth;
        int buttonHeight;
        RelativeLayout.LayoutParams paramsThree;
        RelativeLayout.LayoutParams paramsTwo;

        // Nothing is done when the area has not been measured yet or onCreate created no buttons.
        if(this.layoutWidth <= 0 || this.buttonCount <= 0) {
            return;
        }

        // With exactly two buttons and layoutMode not 2, adds a 1 dp vertical line of full area
        // height, centred in the parent (rule 13 is CENTER_IN_PARENT), which falls between the two
        // half-width buttons.
        if(this.buttonCount > 1) {
            this.dividerSpacing = defaultTextSize;
            if(this.buttonCount == 2 && this.layoutMode != 2) {
                View divider = new View(this.context);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(this.dpToPx(this.context, 1), this.layoutHeight);
                dividerParams.addRule(13);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(this.context.getResources().getColor(IconIds.iconId));
                this.buttonLayout.addView(divider);
            }
        } else {
            this.dividerSpacing = 0;
        }

        // Side-by-side mode splits the width evenly, for example 600 px over 3 buttons gives 200
        // px each. Otherwise every button takes the full width, and dividerSpacing becomes a fifth
        // of the height, 20 px for a 100 px area.
        if(this.layoutMode == 1) {
            buttonWidth = this.layoutWidth / this.buttonCount;
            buttonHeight = this.layoutHeight;
        } else {
            buttonWidth = this.layoutWidth;
            this.dividerSpacing = this.layoutHeight / 5;
            buttonHeight = this.layoutHeight;
        }

        View columnLayout = null;
        // Every other button gets the same top and bottom edges as this one (rules 6 and 8,
        // ALIGN_TOP and ALIGN_BOTTOM), so all buttons share the vertical extent of the button with
        // the longest text; 0 means none was found.
        widestBtnId = this.findWidestButtonId();

        // Alternate layout: onCreate never creates the second button in this case, and this branch
        // places only the third button on the left and the first button to its right.
        if(this.params.dimBackground) {
            if(this.params.showTitle) {
                paramsThree = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                // Rule 15 is CENTER_VERTICAL.
                paramsThree.addRule(15);
                if(this.thirdButton.getId() != widestBtnId && widestBtnId > 0) {
                    paramsThree.addRule(6, widestBtnId);
                    paramsThree.addRule(8, widestBtnId);
                }

                // The left-hand button gets background B on API levels above 10 and D otherwise;
                // the right-hand first button below gets the reverse pairing.
                if(this.buttonCount > 1 && this.layoutMode == 1) {
                    Log.i("abc", "----setbg to left");
                    if(Build.VERSION.SDK_INT > 10) {
                        this.thirdButton.setBackgroundResource(ImageIds.imageIdB);
                    } else {
                        this.thirdButton.setBackgroundResource(ImageIds.imageIdD);
                    }
                } else if(this.buttonCount > 1 && this.layoutMode == 2) {
                    this.thirdButton.setBackgroundResource(ImageIds.imageIdA);
                    columnLayout = new View(this.context);
                    paramsTwo = new RelativeLayout.LayoutParams(this.layoutWidth, this.dpToPx(this.context, 1));
                    paramsTwo.addRule(3, this.thirdButton.getId());
                    columnLayout.setLayoutParams(paramsTwo);
                    columnLayout.setBackgroundColor(this.context.getResources().getColor(IconIds.iconId));
                    this.buttonLayout.addView(columnLayout);
                }

                this.thirdButton.setLayoutParams(paramsThree);
            }

            if(this.params.showHeader) {
                paramsThree = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                paramsThree.addRule(15);
                // thirdButton is null when showTitle was off; the first button then gets no
                // horizontal rule, no bold text and no right-hand background.
                if(this.thirdButton != null) {
                    paramsThree.addRule(1, this.thirdButton.getId());
                    this.firstButton.getPaint().setFakeBoldText(true);
                    if(Build.VERSION.SDK_INT > 10) {
                        this.firstButton.setBackgroundResource(ImageIds.imageIdD);
                    } else {
                        this.firstButton.setBackgroundResource(ImageIds.imageIdB);
                    }

                    Log.i("abc", "----setbg to right");
                }

                if(this.firstButton.getId() != widestBtnId && widestBtnId > 0) {
                    paramsThree.addRule(6, widestBtnId);
                    paramsThree.addRule(8, widestBtnId);
                }

                this.firstButton.setLayoutParams(paramsThree);
            }
        } else {
            if(this.params.showHeader) {
                paramsThree = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                if(this.layoutMode == 1) {
                    ;
                }

                if(this.firstButton.getId() != widestBtnId && widestBtnId > 0 && this.layoutMode == 1) {
                    paramsThree.addRule(6, widestBtnId);
                    paramsThree.addRule(8, widestBtnId);
                }

                // Among several buttons, the first gets the left-hand background in mode 1. In
                // mode 2 it gets background A instead, and a 1 dp full-width line is added below
                // it.
                if(this.buttonCount > 1 && this.layoutMode == 1) {
                    if(Build.VERSION.SDK_INT > 10) {
                        this.firstButton.setBackgroundResource(ImageIds.imageIdB);
                    } else {
                        this.firstButton.setBackgroundResource(ImageIds.imageIdD);
                    }

                    Log.i("abc", "----setbg to left");
                } else if(this.buttonCount > 1 && this.layoutMode == 2) {
                    this.firstButton.setBackgroundResource(ImageIds.imageIdA);
                    columnLayout = new View(this.context);
                    paramsTwo = new RelativeLayout.LayoutParams(this.layoutWidth, this.dpToPx(this.context, 1));
                    paramsTwo.addRule(3, this.firstButton.getId());
                    columnLayout.setLayoutParams(paramsTwo);
                    columnLayout.setBackgroundColor(this.context.getResources().getColor(IconIds.iconId));
                    this.buttonLayout.addView(columnLayout);
                }

                this.firstButton.setLayoutParams(paramsThree);
            }

            if(this.params.showDivider) {
                paramsThree = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                // onCreate creates secondButton from the same showDivider flag whenever the
                // alternate layout is off, so it exists here; it is anchored only if the first
                // button was made.
                if(this.firstButton != null) {
                    if(this.layoutMode == 1) {
                        paramsThree.addRule(1, this.firstButton.getId());
                        this.secondButton.getPaint().setFakeBoldText(true);
                        if(Build.VERSION.SDK_INT > 10) {
                            this.secondButton.setBackgroundResource(ImageIds.imageIdD);
                        } else {
                            this.secondButton.setBackgroundResource(ImageIds.imageIdB);
                        }

                        Log.i("abc", "----setbg to right");
                    } else {
                        paramsThree.addRule(3, this.firstButton.getId());
                    }
                }

                if(this.layoutMode == 1) {
                    ;
                }

                if(this.secondButton.getId() != widestBtnId && widestBtnId > 0 && this.layoutMode == 1) {
                    paramsThree.addRule(6, widestBtnId);
                    paramsThree.addRule(8, widestBtnId);
                }

                this.secondButton.setLayoutParams(paramsThree);
            }

            if(this.params.showTitle) {
                paramsThree = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                // Example: with only the first and third buttons, the third sits right of the
                // first; with all three, right of the second; with neither the first nor the
                // second, it gets no anchor.
                if(this.firstButton != null && this.secondButton == null) {
                    if(this.layoutMode == 1) {
                        paramsThree.addRule(1, this.firstButton.getId());
                        this.thirdButton.getPaint().setFakeBoldText(true);
                        if(Build.VERSION.SDK_INT > 10) {
                            this.thirdButton.setBackgroundResource(ImageIds.imageIdD);
                        } else {
                            this.thirdButton.setBackgroundResource(ImageIds.imageIdB);
                        }

                        Log.i("abc", "----setbg to right");
                    } else {
                        paramsThree.addRule(3, this.firstButton.getId());
                    }
                } else if(this.secondButton != null) {
                    if(this.layoutMode == 1) {
                        paramsThree.addRule(1, this.secondButton.getId());
                        this.thirdButton.getPaint().setFakeBoldText(true);
                        if(Build.VERSION.SDK_INT > 10) {
                            this.thirdButton.setBackgroundResource(ImageIds.imageIdD);
                        } else {
                            this.thirdButton.setBackgroundResource(ImageIds.imageIdB);
                        }

                        Log.i("abc", "----setbg to right");
                    } else {
                        paramsThree.addRule(3, this.secondButton.getId());
                    }
                }

                if(this.thirdButton.getId() != widestBtnId && widestBtnId > 0 && this.layoutMode == 1) {
                    paramsThree.addRule(6, widestBtnId);
                    paramsThree.addRule(8, widestBtnId);
                }

                this.thirdButton.setLayoutParams(paramsThree);
            }

            if(this.params.showShadow) {
                paramsThree = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                // Anchors to the nearest earlier button: the first when neither the second nor the
                // third exists, the second when only the third is missing, otherwise the third.
                // With none of them, the button gets no anchor.
                if(this.firstButton != null && this.secondButton == null && this.thirdButton == null) {
                    if(this.layoutMode == 1) {
                        paramsThree.addRule(1, this.firstButton.getId());
                        this.fourthButton.getPaint().setFakeBoldText(true);
                        if(Build.VERSION.SDK_INT > 10) {
                            this.fourthButton.setBackgroundResource(ImageIds.imageIdD);
                        } else {
                            this.fourthButton.setBackgroundResource(ImageIds.imageIdB);
                        }

                        Log.i("abc", "----setbg to right");
                    } else {
                        paramsThree.addRule(3, this.firstButton.getId());
                    }
                } else if(this.secondButton != null && this.thirdButton == null) {
                    if(this.layoutMode == 1) {
                        paramsThree.addRule(1, this.secondButton.getId());
                        this.fourthButton.getPaint().setFakeBoldText(true);
                        if(Build.VERSION.SDK_INT > 10) {
                            this.fourthButton.setBackgroundResource(ImageIds.imageIdD);
                        } else {
                            this.fourthButton.setBackgroundResource(ImageIds.imageIdB);
                        }

                        Log.i("abc", "----setbg to right");
                    } else {
                        paramsThree.addRule(3, this.secondButton.getId());
                    }
                } else if(this.thirdButton != null) {
                    if(this.layoutMode == 1) {
                        paramsThree.addRule(1, this.thirdButton.getId());
                        this.fourthButton.getPaint().setFakeBoldText(true);
                        if(Build.VERSION.SDK_INT > 10) {
                            this.fourthButton.setBackgroundResource(ImageIds.imageIdD);
                        } else {
                            this.fourthButton.setBackgroundResource(ImageIds.imageIdB);
                        }

                        Log.i("abc", "----setbg to right");
                    } else {
                        paramsThree.addRule(3, this.thirdButton.getId());
                    }
                }

                if(this.fourthButton.getId() != widestBtnId && widestBtnId > 0 && this.layoutMode == 1) {
                    paramsThree.addRule(6, widestBtnId);
                    paramsThree.addRule(8, widestBtnId);
                }

                this.fourthButton.setLayoutParams(paramsThree);
            }
        }

    }
	
    public void setButtonTextSize(float textSize) {
        params.textSize = textSize;
    }

    public void setCustomViewHeight(int height) {
        params.customViewHeight = height;
    }

    /**
     * onCreate uses positiveTextRes only when positiveText is null, so text set through the String
     * overload takes priority over this resource id.
     */
    public void setFirstButton(int textId, android.view.View.OnClickListener listener) {
        params.positiveListener = listener;
        params.positiveTextRes = textId;
        setShowFirstButton(true);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        params.dismissListener = listener;
    }

    public void setCustomView(View view) {
        params.customView = view;
    }

    /**
     * Stored in params.title, which onCreate puts in the message view unless a message resource id
     * was set with setMessageResId.
     */
    public void setMessage(String message) {
        params.title = message;
    }

    public void setFirstButton(String text, android.view.View.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        setShowFirstButton(true);
    }

    public void setPersistent(boolean persist) {
        persistent = persist;
    }

    /**
     * onCreate uses this value as the first button's background resource; setting it also turns
     * the first button on.
     */
    public void setFirstButtonBackground(int background) {
        params.positiveTextColor = background;
        params.showHeader = true;
    }

    /**
     * As with the first button, text set through the String overload wins over this resource id.
     */
    public void setThirdButton(int textId, android.view.View.OnClickListener listener) {
        params.negativeTextRes = textId;
        params.negativeListener = listener;
        setShowThirdButton(true);
    }

    /**
     * Stored in params.message, which onCreate shows in the title view when no title resource is
     * set. If it is empty and there is no title resource, the title is hidden and the content area
     * gets a 120 dp minimum height.
     */
    public void setTitleText(String title) {
        params.message = title;
    }

    public void setThirdButton(String text, android.view.View.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        setShowThirdButton(true);
    }

    /**
     * onCreate checks params.showHeader to decide whether to create the first button. The other
     * show setters map to showDivider (second button), showTitle (third) and showShadow (fourth).
     */
    public void setShowFirstButton(boolean show) {
        params.showHeader = show;
    }

    public void setFirstButtonTextColor(int color) {
        params.positiveColor = color;
    }

    /**
     * onCreate sets the second button's text only from neutralTextRes, and
     * SecondButtonClickListener calls neutralListener without a null check.
     */
    public void setSecondButton(int textId, android.view.View.OnClickListener listener) {
        params.neutralListener = listener;
        params.neutralTextRes = textId;
        setShowSecondButton(true);
    }

    public void setShowThirdButton(boolean show) {
        params.showTitle = show;
    }

    public void setThirdButtonTextColor(int color) {
        params.negativeColor = color;
    }

    /**
     * Stored in thirdListener and thirdTextRes, which onCreate and FourthButtonClickListener use
     * for the fourth button.
     */
    public void setFourthButton(int textId, android.view.View.OnClickListener listener) {
        params.thirdListener = listener;
        params.thirdTextRes = textId;
        setShowFourthButton(true);
    }

    public void setShowSecondButton(boolean show) {
        params.showDivider = show;
    }

    /**
     * Stored in negativeTextColor, which onCreate passes to setBackgroundResource for the third
     * button.
     */
    public void setThirdButtonBackground(int background) {
        params.negativeTextColor = background;
    }

    public void setShowFourthButton(boolean show) {
        params.showShadow = show;
    }

    public void setSecondButtonBackground(int background) {
        params.neutralTextColor = background;
    }

    /**
     * Stored in fullWidth. When it is false, onCreate removes the icon view from the content
     * layout; the image itself comes from setIconResId.
     */
    public void setShowIcon(boolean show) {
        params.fullWidth = show;
    }

    public void setSecondButtonTextColor(int color) {
        params.neutralColor = color;
    }

    /**
     * Under the alternate layout, onCreate forces side-by-side mode, inflates alternateLayout and
     * the dimmed content layout, and never creates the second button.
     */
    public void setAlternateLayout(boolean alternate) {
        params.dimBackground = alternate;
    }

    public void setFourthButtonBackground(int background) {
        params.thirdTextColor = background;
    }

    public void setFourthButtonTextColor(int color) {
        params.thirdColor = color;
    }

    /**
     * Stored in params.gravity, which onCreate uses as the message text resource when it is above
     * 0.
     */
    public void setMessageResId(int messageRes) {
        params.gravity = messageRes;
    }

    /**
     * Stored in columnCount, which onCreate applies as the gravity of the message view.
     */
    public void setGravity(int gravity) {
        params.columnCount = gravity;
    }

    /**
     * Stored in iconRes, which onCreate uses as a fixed message height in pixels. A value of at
     * least 100 that reaches 80% of the display height is capped there, so 2000 on a 1920 px
     * display becomes 1536.
     */
    public void setMessageHeight(int height) {
        params.iconRes = height;

    }

    /**
     * Stored in themeRes; onCreate sets it as the icon image only when it is above 0.
     */
    public void setIconResId(int iconRes) {
        params.themeRes = iconRes;
    }

    /**
     * Clamped to 0..255, so 300 becomes 255 and -5 becomes 0. onCreate applies it to the dialog
     * background and to every button background.
     */
    public void setBackgroundAlpha(int alpha) {
        if(alpha > 255) {
            params.alpha = 255;
        } else if(alpha < 0) {
            params.alpha = 0;
        } else {
            params.alpha = alpha;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Updates the static default, so dialogs constructed afterwards start their dividerSpacing
        // from this dimension.
        defaultTextSize = (int)context.getResources().getDimension(ButtonIds.buttonId);

        if(params.dimBackground) {
            layoutMode = 1;
        }

        if(layoutMode == 1) {
            dialogView = getLayoutInflater().inflate(LayoutRes.alternateLayout, null);
        } else {
            dialogView = getLayoutInflater().inflate(LayoutRes.defaultLayout, null);
        }

        setContentView(this.dialogView);
        // Counts the buttons created below; layoutButtons divides the width by it and skips layout
        // when it is 0.
        buttonCount = 0;
        // The show listener triggers layoutButtons once sizes are known, and the dismiss listener
        // releases DialogBuilder's static references. Because Dialog keeps one listener of each
        // kind, these replace any listeners set earlier.
        this.setOnShowListener(new DialogShowListener(this));
        this.setOnDismissListener(new DialogDismissListener(this));
        titleView = (TextView)findViewById(IdRes.titleId);
        backgroundLayout = (LinearLayout)findViewById(IdRes.backgroundId);

        // Called without a null check, so the inflated layout must contain this background view
        // with a drawable.
        backgroundLayout.getBackground().setAlpha(params.alpha);
        if(titleView != null) {
            // A title resource id above 0 wins over params.message.
            if(params.titleRes > 0) {
                titleView.setText(params.titleRes);
            } else {
                titleView.setText(params.message);
            }

            titleView.setTypeface(titleTypeface);
            titleView.getPaint().setFakeBoldText(true);
        }

        contentLayout = (FrameLayout)this.findViewById(IdRes.contentId);
        // With neither text nor a title resource, the title is hidden, and the content area is
        // given at least 120 dp of height, wrap_content size and centre gravity.
        if(TextUtils.isEmpty(params.message) && params.titleRes <= 0) {
            titleView.setVisibility(View.GONE);
            int minheight = this.dpToPx(this.context, 120);
            this.contentLayout.setMinimumHeight(minheight);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER;
            this.contentLayout.setLayoutParams(contentParams);
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            LinearLayout contentView;
            // A custom view replaces the inflated message layout, and its width is MATCH_PARENT
            // (-1).
            if(this.params.customView != null) {
                Display display = this.getWindow().getWindowManager().getDefaultDisplay();
                // Exactly 120 is treated as dp and converted; every other value is taken as
                // pixels. A value of at least 100 that reaches half the display height is cut to
                // half, so 1200 on a 1920 px display becomes 960.
                if(this.params.customViewHeight == 120) {
                    this.params.customViewHeight = this.dpToPx(this.context, this.params.customViewHeight);
                } else if(this.params.customViewHeight >= 100 && this.params.customViewHeight >= (int)((float)display.getHeight() * 0.5F)) {
                    this.params.customViewHeight = (int)((float)display.getHeight() * 0.5F);
                }

                ViewGroup.LayoutParams customParams = new ViewGroup.LayoutParams(-1, this.params.customViewHeight);
                this.contentLayout.addView(this.params.customView, customParams);
            } else {
                if(this.params.dimBackground) {
                    contentView = (LinearLayout)View.inflate(this.getContext(), LayoutRes.dimmedLayout, null);
                } else {
                    contentView = (LinearLayout)View.inflate(this.getContext(), LayoutRes.plainLayout, null);
                }

                messageView = (TextView)contentView.findViewById(IdRes.messageId);

                if(this.messageView != null) {
                    // params.gravity holds the message string resource id when it is above 0;
                    // otherwise params.title supplies the text.
                    if(this.params.gravity > 0) {
                        this.messageView.setText(this.params.gravity);
                    } else {
                        this.messageView.setText(this.params.title);
                    }

                    Display display = this.getWindow().getWindowManager().getDefaultDisplay();
                    // A nonzero iconRes fixes the message height in pixels. With an empty title
                    // string, the view is made INVISIBLE (4) but still keeps that height.
                    if(this.params.iconRes != 0) {
                        if(this.params.iconRes >= 100 && this.params.iconRes >= (int)((float)display.getHeight() * 0.8F)) {
                            this.params.iconRes = (int)((float)display.getHeight() * 0.8F);
                        }

                        if(this.params.title.length() <= 0) {
                            this.messageView.setVisibility(4);
                        }

                        this.messageView.setHeight(this.params.iconRes);
                    }

                    this.messageView.setTypeface(titleTypeface);
                    // columnCount is applied as the gravity of the message text.
                    this.messageView.setGravity(this.params.columnCount);
                }

                this.iconView = (ImageView)contentView.findViewById(IdRes.iconId);
                if(this.iconView != null) {
                    if(this.params.themeRes > 0) {
                        this.iconView.setImageResource(this.params.themeRes);
                    }

                    // Without fullWidth the icon view is removed, so the content shows no icon.
                    if(!this.params.fullWidth) {
                        contentView.removeView(this.iconView);
                    }
                }

                this.contentLayout.addView(contentView);
            }
        }

        buttonLayout = (RelativeLayout)this.findViewById(IdRes.buttonLayoutId);
        // Reached only when the layout has no content area: the title gets full width (-1),
        // wrap_content height (-2), and 15 dp top and bottom margins.
        if(contentLayout == null) {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
            titleParams.setMargins(0,this.dpToPx(context, 15),0, dpToPx(context, 15));
            titleView.setLayoutParams(titleParams);
        }

        // Buttons are created in order first to fourth with fixed ids 4097 to 4100; layoutButtons
        // uses these distinct positive ids for its relative rules and for matching the widest
        // button.
        if(this.params.showHeader) {
            firstButton = new Button(getContext());
            if (firstButton != null) {
                firstButton.setId(4097);
                // Text from setFirstButton(String, ...) wins over the resource id.
                if(this.params.positiveText != null) {
                    firstButton.setText(this.params.positiveText);
                } else {
                    firstButton.setText(this.params.positiveTextRes);
                }

                firstButton.setTextColor(this.params.positiveColor);
                firstButton.setTextSize(this.params.textSize);
                firstButton.setTypeface(buttonTypeface);
                // positiveTextColor holds a background resource id, and the alpha from
                // setBackgroundAlpha is then applied to the resulting drawable.
                firstButton.setBackgroundResource(this.params.positiveTextColor);
                firstButton.getBackground().setAlpha(this.params.alpha);

                firstButton.setOnClickListener(new FirstButtonClickListener(this));
                buttonLayout.addView(firstButton);
                buttonCount++;
            }
        }

        // The second button is skipped under the alternate layout even if showDivider is set.
        if(!this.params.dimBackground && this.params.showDivider) {
            this.secondButton = new Button(this.getContext());
            if(this.secondButton != null) {
                this.secondButton.setId(4098);
                this.secondButton.setText(this.params.neutralTextRes);
                this.secondButton.setTextColor(this.params.neutralColor);
                this.secondButton.setTextSize(this.params.textSize);
                this.secondButton.setBackgroundResource(this.params.neutralTextColor);
                this.secondButton.setTypeface(buttonTypeface);
                this.secondButton.getBackground().setAlpha(this.params.alpha);

                this.secondButton.setOnClickListener(new SecondButtonClickListener(this));
                this.buttonLayout.addView(this.secondButton);
                ++this.buttonCount;
            }
        }

        if(params.showTitle) {
            thirdButton = new Button(getContext());
            if (thirdButton != null) {
                thirdButton.setId(4099);
                if (params.negativeText != null) {
                    thirdButton.setText(params.negativeText);
                } else {
                    thirdButton.setText(params.negativeTextRes);
                }

                thirdButton.setTextColor(params.negativeColor);
                thirdButton.setTextSize(params.textSize);
                thirdButton.setTypeface(buttonTypeface);
                thirdButton.setBackgroundResource(params.negativeTextColor);
                thirdButton.getBackground().setAlpha(params.alpha);

                thirdButton.setOnClickListener(new ThirdButtonClickListener(this));
                buttonLayout.addView(thirdButton);
                buttonCount++;
            }
        }

        // The fourth button takes its text only from thirdTextRes, and its listener is stored as
        // thirdListener.
        if(this.params.showShadow) {
            this.fourthButton = new Button(this.getContext());
            if(this.fourthButton != null) {
                this.fourthButton.setId(4100);
                this.fourthButton.setText(this.params.thirdTextRes);
                this.fourthButton.setTextColor(this.params.thirdColor);
                this.fourthButton.setTextSize(this.params.textSize);
                this.fourthButton.setTypeface(buttonTypeface);
                this.fourthButton.setBackgroundResource(this.params.thirdTextColor);
                this.fourthButton.getBackground().setAlpha(this.params.alpha);

                this.fourthButton.setOnClickListener(new FourthButtonClickListener(this));
                this.buttonLayout.addView(this.fourthButton);
                ++this.buttonCount;
            }
        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When persistent, the back key is consumed here. Otherwise only the first back-key event
		// of a press dismisses, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && persistent) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !persistent) {		
			dismiss();
		}
		return super.onKeyUp(keyCode, event);
	}

    /**
     * Only records the resource id instead of setting the window title; onCreate shows it in the
     * custom title view, where it wins over params.message.
     */
    @Override
    public void setTitle(int titleResId) {
        params.titleRes = titleResId;
    }
}
