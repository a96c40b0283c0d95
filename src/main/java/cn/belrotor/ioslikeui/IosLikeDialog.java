/*
 * A dialog with a title, a message or custom content area, and up to four buttons, all built in
 * onCreate from the dialog's own DialogParams. The setters only write to those params, so they
 * must be called before the first show; DialogBuilder does this through
 * DialogParams.applyToDialog. onCreate inflates a side-by-side or a stacked layout, fills the
 * content area, and adds one Button for each visible button, counting them in buttonCount. When
 * the window is shown, DialogShowListener calls layoutButtons, which sizes and positions the
 * buttons with RelativeLayout rules based on the container's size. Clicks go through per-button
 * listeners that run the params' listener and then dismiss.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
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
import cn.belrotor.ioslikeui.ui.DisplayUtils;

public class IosLikeDialog extends Dialog {
	private IosLikeToggleButton toggleButton = null;
	/**
	 * Number of buttons added in onCreate. It is reset there, and layoutButtons reads it to split
	 * the width and to choose dividers.
	 */
	private int buttonCount = 0;
	private TextView titleView;
	/**
	 * layoutButtons stores the button container's width here; the title resource id that onCreate
	 * uses is params.titleResId.
	 */
	private int titleResId = 0;
	/**
	 * Static, so each constructor call replaces the typefaces used by every dialog.
	 */
	private static Typeface secondaryTypeface;
	private static Typeface primaryTypeface;
	/**
	 * Root of the inflated layout, package-visible for DialogBuilder's scale animations. It is
	 * null until onCreate runs.
	 */
	View contentView;
	private LinearLayout backgroundLayout;
	/**
	 * layoutButtons stores the button container's height here.
	 */
	private int iconResId = 0;
	/**
	 * Static and shared by all dialogs; onCreate overwrites it from the gap dimension resource.
	 */
	private static int defaultGap = 10;
	private int gravity = defaultGap;
	/**
	 * layoutButtons stores the container's left padding here, and its right padding in
	 * messageText.
	 */
	private int messageHeight = 0;
	private int messageText = 0;
	private boolean toggleChecked;
	/**
	 * When true, onKeyUp consumes back-key releases, so the dialog stays open.
	 */
	private boolean blockBackKey = false;
	private final int theme;
	private TextView messageView;
	private ImageView iconView;
	/**
	 * Each dialog owns a separate DialogParams; DialogBuilder copies its own settings into this
	 * one field by field.
	 */
	DialogParams params;
	private Context context;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private Button fourthButton;
	private RelativeLayout buttonContainer;
	private FrameLayout contentContainer;
	/**
	 * 1 selects the side-by-side layout and anything else the stacked one; onCreate forces 1 when
	 * verticalButtons is set.
	 */
	private int layoutMode;

	/**
	 * Only creates empty params and loads the typefaces; views are built later in onCreate.
	 */
	public IosLikeDialog(final Context context, int theme, int layoutMode) {
		super(context, theme);
		params = new DialogParams(context);
		this.context = context;
		this.theme = theme;
		this.layoutMode = layoutMode;
		IosLikeDialog.secondaryTypeface = DisplayUtils
				.getLargeTypeface(this.context);
		IosLikeDialog.primaryTypeface = DisplayUtils
				.getRegularTypeface(this.context);
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 15 dip gives 22.5 + 0.5 = 23, and at density
	 * 2.0, 1 dip gives 2.5, truncated to 2.
	 */
	private int dipToPx(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dip * scale + 0.5f);
		return px;
	}

	// Compares the buttons' text lengths and returns the id of the first longest one.
	private int findLongestButtonId() {
		// Returns the id of the button with the longest label, or 0 when no button exists. The
		// buttons are checked in the order first, third, second, fourth.
		int id = 0;
		int length = 0;
		if (this.firstButton != null) {
			id = this.firstButton.getId();
			length = this.firstButton.getText().length();
		}

		if (this.thirdButton != null
				&& this.thirdButton.getText().length() > length) {
			id = this.thirdButton.getId();
			length = this.thirdButton.getText().length();
		}

		if (this.secondButton != null
				&& this.secondButton.getText().length() > length) {
			id = this.secondButton.getId();
			length = this.secondButton.getText().length();
		}

		if (this.fourthButton != null
				&& this.fourthButton.getText().length() > length) {
			id = this.fourthButton.getId();
			length = this.fourthButton.getText().length();
		}
		return id;
	}

	/**
	 * Positions the buttons that onCreate created inside buttonContainer. It returns without
	 * changes until the container has a width and a height and at least one button exists. Each
	 * effective call can add divider views, so running it twice on one dialog adds dividers twice.
	 */
	public void layoutButtons() {
		// These four fields are reused as scratch values: the container's width, height, left
		// padding and right padding.
		this.titleResId = buttonContainer.getWidth();
		this.iconResId = this.buttonContainer.getHeight();
		this.messageHeight = this.buttonContainer.getPaddingLeft();
		this.messageText = this.buttonContainer.getPaddingRight();
		if ((this.titleResId > 0) && (this.iconResId > 0)
				&& (this.buttonCount > 0)) {
			int bw = 0;
			int lh = 0;

			if (this.buttonCount > 1) {
				this.gravity = defaultGap;
				// Exactly two side-by-side buttons get a divider 1 dp wide and as tall as the
				// container. It is centred by rule 13, RelativeLayout.CENTER_IN_PARENT, so it
				// falls where the two equal halves meet.
				if ((this.buttonCount == 2) && (this.layoutMode != 2)) {
					View v = new View(this.context);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							dipToPx(this.context, 1), this.iconResId);
					lp.addRule(13);
					v.setLayoutParams(lp);
					v.setBackgroundColor(this.context.getResources().getColor(
							AppResourceIds.dividerColor));
					buttonContainer.addView(v);
				}
			} else {
				this.gravity = 0;
			}
			// Every button is as tall as the container.
			lh = this.iconResId;
			// Side-by-side splits the width evenly: a 300 px container with three buttons gives
			// 100 px each. Stacked buttons span the full width.
			if (this.layoutMode == 1) {
				bw = this.titleResId / this.buttonCount;
			} else {
				bw = this.titleResId;
				this.gravity = this.iconResId / 5;
			}
			// Buttons other than this one get rules 6 and 8 (ALIGN_TOP and ALIGN_BOTTOM) against
			// it, so they share the vertical extent of the button with the longest label. A result
			// of 0 means no button and adds no rule.
			int hId = findLongestButtonId();

			// In this branch onCreate forced side-by-side mode and created no third button. The
			// second button is laid out first, and the first button is placed to its right.
			if (this.params.verticalButtons == true) {
				if (this.params.secondButtonVisible) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							bw, lh);
					// Rule 15 is RelativeLayout.CENTER_VERTICAL.
					lp.addRule(15);
					if ((this.secondButton.getId() != hId) && (hId > 0)) {
						lp.addRule(6, hId);
						lp.addRule(8, hId);
					}

					if ((this.buttonCount > 1) && (this.layoutMode == 1)) {
						Log.i("abc", "----setbg to left");
						// Above API level 10 the second button takes the left-hand drawable; on
						// level 10 and below the left and right drawables are swapped.
						if (android.os.Build.VERSION.SDK_INT > 10) {
							this.secondButton
									.setBackgroundResource(DrawableRes.buttonLeftBackground);
						} else {
							this.secondButton
									.setBackgroundResource(DrawableRes.buttonRightBackground);
						}

					} else if ((this.buttonCount > 1)
							&& (this.layoutMode == 2)) {
						this.secondButton.setBackgroundResource(DrawableRes.buttonStackedBackground);
						View v = new View(this.context);
						RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
								this.titleResId, dipToPx(this.context, 1));
						layoutParam.addRule(3, this.secondButton.getId());
						v.setLayoutParams(layoutParam);
						v.setBackgroundColor(this.context.getResources()
								.getColor(AppResourceIds.dividerColor));
						this.buttonContainer.addView(v);
					}
					this.secondButton.setLayoutParams(lp);
				}
				if (this.params.firstButtonVisible) {

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							bw, lh);
					lp.addRule(15);
					// Rule 1 (RIGHT_OF), bold text and the right-hand drawable are applied only
					// when a second button exists beside it.
					if (this.secondButton != null) {
						lp.addRule(1, this.secondButton.getId());
						this.firstButton.getPaint().setFakeBoldText(true);
						if (android.os.Build.VERSION.SDK_INT > 10) {
							this.firstButton
									.setBackgroundResource(DrawableRes.buttonRightBackground);
						} else {
							this.firstButton
									.setBackgroundResource(DrawableRes.buttonLeftBackground);
						}
						Log.i("abc", "----setbg to right");
					}

					if ((this.firstButton.getId() != hId) && (hId > 0)) {
						lp.addRule(6, hId);
						lp.addRule(8, hId);
					}

					this.firstButton.setLayoutParams(lp);
				}
			} else {
				// Order is first, third, second, fourth: left to right in mode 1, top to bottom
				// otherwise. Each button goes RIGHT_OF (rule 1) or BELOW (rule 3) the nearest
				// earlier button that exists.
				if (this.params.firstButtonVisible) {

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							bw, lh);

					if (this.layoutMode == 1) {
					}

					// Height alignment to the longest button applies only side by side; stacked
					// buttons keep the container height.
					if ((this.firstButton.getId() != hId) && (hId > 0)
							&& (this.layoutMode == 1)) {
						lp.addRule(6, hId);
						lp.addRule(8, hId);
					}

					// Side by side, the first button takes the left-hand drawable, swapped with
					// the right-hand one at API level 10 and below.
					if ((this.buttonCount > 1) && (this.layoutMode == 1)) {
						if (android.os.Build.VERSION.SDK_INT > 10) {
							this.firstButton
									.setBackgroundResource(DrawableRes.buttonLeftBackground);
						} else {
							this.firstButton
									.setBackgroundResource(DrawableRes.buttonRightBackground);
						}
						Log.i("abc", "----setbg to left");
					} else if ((this.buttonCount > 1)
							&& (this.layoutMode == 2)) {
						this.firstButton.setBackgroundResource(DrawableRes.buttonStackedBackground);
						View v = new View(this.context);
						RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
								this.titleResId, dipToPx(this.context, 1));
						layoutParam.addRule(3, this.firstButton.getId());
						v.setLayoutParams(layoutParam);
						v.setBackgroundColor(this.context.getResources()
								.getColor(AppResourceIds.dividerColor));
						this.buttonContainer.addView(v);
					}

					this.firstButton.setLayoutParams(lp);
				}

				if (this.params.thirdButtonVisible == true) {

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							bw, lh);
					// Without a first button the third gets no position rule and sits at the
					// container's top-left.
					if (this.firstButton != null) {
						if (this.layoutMode == 1) {
							lp.addRule(1, this.firstButton.getId());
							this.thirdButton.getPaint().setFakeBoldText(true);
							if (android.os.Build.VERSION.SDK_INT > 10) {
								this.thirdButton
										.setBackgroundResource(DrawableRes.buttonRightBackground);
							} else {
								this.thirdButton
										.setBackgroundResource(DrawableRes.buttonLeftBackground);
							}
							Log.i("abc", "----setbg to right");
						} else {
							lp.addRule(3, this.firstButton.getId());
						}
					}

					if (this.layoutMode == 1) {
					}

					if ((this.thirdButton.getId() != hId) && (hId > 0)
							&& (this.layoutMode == 1)) {
						lp.addRule(6, hId);
						lp.addRule(8, hId);
					}

					this.thirdButton.setLayoutParams(lp);
				}

				if (this.params.secondButtonVisible) {

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							bw, lh);
					// The second button follows the first when there is no third, and follows the
					// third otherwise. With neither, it gets no position rule.
					if ((this.firstButton != null) && (this.thirdButton == null)) {

						if (this.layoutMode == 1) {
							lp.addRule(1, this.firstButton.getId());
							this.secondButton.getPaint().setFakeBoldText(true);
							if (android.os.Build.VERSION.SDK_INT > 10) {
								this.secondButton
										.setBackgroundResource(DrawableRes.buttonRightBackground);
							} else {
								this.secondButton
										.setBackgroundResource(DrawableRes.buttonLeftBackground);
							}
							Log.i("abc", "----setbg to right");
						} else {
							lp.addRule(3, this.firstButton.getId());
						}
					} else if (this.thirdButton != null) {

						if (this.layoutMode == 1) {
							lp.addRule(1, this.thirdButton.getId());
							this.secondButton.getPaint().setFakeBoldText(true);
							if (android.os.Build.VERSION.SDK_INT > 10) {
								this.secondButton
										.setBackgroundResource(DrawableRes.buttonRightBackground);
							} else {
								this.secondButton
										.setBackgroundResource(DrawableRes.buttonLeftBackground);
							}
							Log.i("abc", "----setbg to right");
						} else {
							lp.addRule(3, this.thirdButton.getId());
						}
					}

					if ((this.secondButton.getId() != hId) && (hId > 0)
							&& (this.layoutMode == 1)) {
						lp.addRule(6, hId);
						lp.addRule(8, hId);
					}

					this.secondButton.setLayoutParams(lp);
				}
				if (this.params.fourthButtonVisible == true) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bw, lh);

					// The fourth button follows the second if present, else the third, else the
					// first.
					if (this.firstButton != null && this.thirdButton == null
							&& this.secondButton == null) {

						if (this.layoutMode == 1) {
							lp.addRule(1, this.firstButton.getId());
							this.fourthButton.getPaint().setFakeBoldText(true);
							if (android.os.Build.VERSION.SDK_INT > 10) {
								this.fourthButton
										.setBackgroundResource(DrawableRes.buttonRightBackground);
							} else {
								this.fourthButton
										.setBackgroundResource(DrawableRes.buttonLeftBackground);
							}
							Log.i("abc", "----setbg to right");
						} else {
							lp.addRule(3, this.firstButton.getId());
						}
					} else if (this.thirdButton != null
							&& this.secondButton == null) {

						if (this.layoutMode == 1) {
							lp.addRule(1, this.thirdButton.getId());
							this.fourthButton.getPaint().setFakeBoldText(true);
							if (android.os.Build.VERSION.SDK_INT > 10) {
								this.fourthButton
										.setBackgroundResource(DrawableRes.buttonRightBackground);
							} else {
								this.fourthButton
										.setBackgroundResource(DrawableRes.buttonLeftBackground);
							}
							Log.i("abc", "----setbg to right");
						} else {
							lp.addRule(3, this.thirdButton.getId());
						}
					} else if (this.secondButton != null) {

						if (this.layoutMode == 1) {
							lp.addRule(1, this.secondButton.getId());
							this.fourthButton.getPaint().setFakeBoldText(true);
							if (android.os.Build.VERSION.SDK_INT > 10) {
								this.fourthButton
										.setBackgroundResource(DrawableRes.buttonRightBackground);
							} else {
								this.fourthButton
										.setBackgroundResource(DrawableRes.buttonLeftBackground);
							}
							Log.i("abc", "----setbg to right");
						} else {
							lp.addRule(3, this.secondButton.getId());
						}
					}

					if (this.fourthButton.getId() != hId && hId > 0
							&& this.layoutMode == 1) {
						lp.addRule(6, hId);
						lp.addRule(8, hId);
					}

					this.fourthButton.setLayoutParams(lp);
				}
			}
		}
	}

	public void setButtonTextSize(float textSize) {
		this.params.buttonTextSize = textSize;
	}

	public void setContentHeight(int height) {
		params.contentHeight = height;
	}

	/**
	 * Also marks the button visible. A null listener is allowed; FirstButtonListener then only
	 * dismisses.
	 */
	public void setFirstButton(int txt,
			android.view.View.OnClickListener listener) {
		this.params.firstButtonText = txt;
		this.params.firstButtonListener = listener;
		setFirstButtonVisible(true);
	}

	public void setCustomView(View v) {
		params.customView = v;
	}

	public void setMessage(String message) {
		this.params.messageText = message;
	}

	/**
	 * Read by onKeyUp on every back-key release.
	 */
	public void setBackKeyBlocked(boolean block) {
		this.blockBackKey = block;
	}

	/**
	 * Besides the drawable, this setter marks the first button visible; applyToDialog sets
	 * visibility again right after.
	 */
	public void setFirstButtonBackground(int drawable) {
		params.firstButtonBackground = drawable;
		params.firstButtonVisible = true;
	}

	public void setSecondButton(int txt,
			android.view.View.OnClickListener listener) {
		params.secondButtonText = txt;
		params.secondButtonListener = listener;
		setSecondButtonVisible(true);
	}

	public void setTitleText(String txt) {
		params.titleText = txt;
	}

	public void setFirstButtonVisible(boolean visible) {
		params.firstButtonVisible = visible;
	}

	public void setFirstButtonTextColor(int color) {
		params.firstButtonTextColor = color;
	}

	public void setThirdButton(int txt,
			android.view.View.OnClickListener listener) {
		this.params.thirdButtonListener = listener;
		this.params.thirdButtonText = txt;
		setThirdButtonVisible(true);
	}

	public void setSecondButtonVisible(boolean visible) {
		params.secondButtonVisible = visible;
	}

	public void setSecondButtonTextColor(int color) {
		this.params.secondButtonTextColor = color;
	}

	public void setFourthButton(int txt,
			android.view.View.OnClickListener listener) {
		this.params.fourthButtonListener = listener;
		this.params.fourthButtonText = txt;
		setFourthButtonVisible(true);
	}

	public void setThirdButtonVisible(boolean visible) {
		params.thirdButtonVisible = visible;
	}

	public void setSecondButtonBackground(int drawable) {
		params.secondButtonBackground = drawable;
	}

	public void setFourthButtonVisible(boolean visible) {
		params.fourthButtonVisible = visible;
	}

	public void setThirdButtonBackground(int drawable) {
		params.thirdButtonBackground = drawable;
	}

	public void setIconVisible(boolean visible) {
		params.iconVisible = visible;
	}

	public void setThirdButtonTextColor(int color) {
		this.params.thirdButtonTextColor = color;
	}

	public void setVerticalButtons(boolean verticalButtons) {
		params.verticalButtons = verticalButtons;
	}

	public void setFourthButtonBackground(int drawable) {
		this.params.fourthButtonBackground = drawable;
	}

	public void setFourthButtonTextColor(int color) {
		this.params.fourthButtonTextColor = color;
	}

	public void setMessageResId(int messageResId) {
		this.params.messageResId = messageResId;
	}

	public void setMessageGravity(int messageGravity) {
		params.messageGravity = messageGravity;
	}

	public void setMessageHeight(int messageHeight) {
		params.messageHeight = messageHeight;
	}

	/**
	 * Overrides Dialog.setTitle(int) to only store the id in params; onCreate puts it into the
	 * title view.
	 */
	@Override
	public void setTitle(int titleResId) {
		this.params.titleResId = titleResId;
	}

	public void setIconResId(int iconResId) {
		params.iconResId = iconResId;
	}

	/**
	 * Clamps to 0 to 255: 300 becomes 255 and -5 becomes 0.
	 */
	public void setBackgroundAlpha(int alpha) {
		if (alpha > 255) {
			params.backgroundAlpha = 255;
		} else if (alpha < 0) {
			params.backgroundAlpha = 0;
		} else {
			params.backgroundAlpha = alpha;
		}
	}

	/**
	 * Dialog calls this once, before the first show, so every params value must already be set by
	 * then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Written to the static default, so it affects every dialog.
		defaultGap = (int) context.getResources().getDimension(DimenRes.buttonGap);
		// Vertical buttons always use the side-by-side layout.
		if (params.verticalButtons) {
			layoutMode = 1;
		}
		if (layoutMode == 1) {
			contentView = getLayoutInflater().inflate(LayoutRes.dialogSideBySide, null);
		} else {
			contentView = getLayoutInflater().inflate(LayoutRes.dialogStacked, null);
		}
		setContentView(contentView);
		// Reset so that the button blocks below count only what they add.
		buttonCount = 0;
		// The show listener triggers layoutButtons; the dismiss listener updates DialogBuilder's
		// static dialog records.
		setOnShowListener(new DialogShowListener(this));
		setOnDismissListener(new DialogDismissListener(this));

		titleView = (TextView) findViewById(ViewIds.title);
		backgroundLayout = (LinearLayout) findViewById(ViewIds.background);
		backgroundLayout.getBackground().setAlpha(params.backgroundAlpha);
		if (titleView != null) {

			// A resource id above 0 takes precedence over titleText.
			if (params.titleResId > 0) {
				titleView.setText(params.titleResId);
			} else {
				titleView.setText(params.titleText);
			}
			titleView.getPaint().setFakeBoldText(true);

			titleView.setTypeface(IosLikeDialog.primaryTypeface);

		}
		contentContainer = (FrameLayout) findViewById(ViewIds.content);

		// With neither title text nor title id, the title is hidden. The content area then gets a
		// 120 dp minimum height and is centred at wrap-content size.
		if (TextUtils.isEmpty(params.titleText) && params.titleResId <= 0) {
			titleView.setVisibility(View.GONE);
			int contentHeight = dipToPx(context, 120);
			contentContainer.setMinimumHeight(contentHeight);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentParams.gravity = Gravity.CENTER;
			contentContainer.setLayoutParams(contentParams);
		}

		if (contentContainer != null) {
			// Empties the content area before adding either the custom view or the message layout.
			contentContainer.removeAllViews();
			ViewGroup.LayoutParams layoutParams;
			if (params.customView != null) {
				Display display = getWindow().getWindowManager()
						.getDefaultDisplay();
				// A contentHeight of exactly 120 is converted from dp. Any other value is used as
				// pixels and, when 100 or more, capped at half the display height. On a 1000 px
				// display 700 becomes 500 and 80 stays 80. The result is written back into params.
				if (this.params.contentHeight != 120) {
					if (this.params.contentHeight >= 100
							&& this.params.contentHeight >= (int) (display
									.getHeight() * 0.5f)) {
						this.params.contentHeight = (int) (display.getHeight() * 0.5f);
					}
				} else {
					this.params.contentHeight = dipToPx(context,
							this.params.contentHeight);
				}
				layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						this.params.contentHeight);

				contentContainer.addView(params.customView, layoutParams);
			} else {
				LinearLayout ll = null;
				// The message layout variant depends on verticalButtons.
				if (this.params.verticalButtons) {
					ll = (LinearLayout) View.inflate(getContext(),
							LayoutRes.contentVerticalButtons, null);
				} else {
					ll = (LinearLayout) View.inflate(getContext(),
							LayoutRes.content, null);
				}

				messageView = (TextView) ll.findViewById(ViewIds.message);

				if (messageView != null) {
					messageView.setTypeface(IosLikeDialog.primaryTypeface);
					// A resource id above 0 takes precedence over messageText.
					if (params.messageResId > 0) {
						messageView.setText(params.messageResId);
					} else {
						messageView.setText(params.messageText);
					}

					Display display = getWindow().getWindowManager()
							.getDefaultDisplay();
					// 0 keeps the natural height. Other values of 100 or more are capped at 80% of
					// the display height: on a 1280 px display 1100 becomes 1024.
					if (this.params.messageHeight != 0) {
						if (this.params.messageHeight >= 100
								&& this.params.messageHeight >= (int) (display
										.getHeight() * 0.8f)) {
							this.params.messageHeight = (int) (display
									.getHeight() * 0.8f);
						}

						// An empty message with a fixed height becomes INVISIBLE, so it still
						// reserves that height.
						if (this.params.messageResId <= 0
								&& TextUtils.isEmpty(this.params.messageText)) {
							messageView.setVisibility(View.INVISIBLE);
						}
						messageView.setHeight(this.params.messageHeight);
					}
					messageView.setGravity(this.params.messageGravity);
				}

				iconView = (ImageView) ll.findViewById(ViewIds.icon);

				if (iconView != null) {
					if (this.params.iconResId > 0) {
						iconView.setImageResource(this.params.iconResId);
					}

					// The icon is removed rather than hidden, so it takes up no space.
					if (!this.params.iconVisible) {
						ll.removeView(iconView);
					}
				}

				contentContainer.addView(ll);
			}
		}

		buttonContainer = (RelativeLayout) findViewById(ViewIds.buttons);

		// Without a content area the title gets 15 dp top and bottom margins.
		if (contentContainer == null) {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, dipToPx(context, 15), 0,
					dipToPx(context, 15));
			titleView.setLayoutParams(layoutParam);

		}

		// Buttons are created in the order first, third, second, fourth, with the fixed ids 4097
		// to 4100 that layoutButtons uses in its position and alignment rules. Each added button
		// raises buttonCount.
		if (this.params.firstButtonVisible == true) {
			this.firstButton = new Button(this.getContext());
			if (firstButton != null) {
				this.firstButton.setId(4097);
				this.firstButton.setText(params.firstButtonText);
				this.firstButton.setTextColor(params.firstButtonTextColor);
				this.firstButton.setTextSize(params.buttonTextSize);
				this.firstButton.setTypeface(IosLikeDialog.primaryTypeface);
				this.firstButton
						.setBackgroundResource(params.firstButtonBackground);
				// The dialog's alpha is also applied to each button's background drawable.
				this.firstButton.getBackground().setAlpha(params.backgroundAlpha);
				this.firstButton.setOnClickListener(new FirstButtonListener(this));
				this.buttonContainer.addView(firstButton);
				this.buttonCount++;
			}
		}
		// The third button is not created when verticalButtons is set, even if thirdButtonVisible
		// is true.
		if (!params.verticalButtons && this.params.thirdButtonVisible == true) {
			this.thirdButton = new Button(this.getContext());
			if (thirdButton != null) {
				this.thirdButton.setId(4098);
				this.thirdButton.setText(params.thirdButtonText);
				this.thirdButton.setTextColor(params.thirdButtonTextColor);
				this.thirdButton.setTextSize(params.buttonTextSize);
				this.thirdButton
						.setBackgroundResource(params.thirdButtonBackground);
				this.thirdButton.setTypeface(IosLikeDialog.primaryTypeface);
				this.thirdButton.getBackground().setAlpha(params.backgroundAlpha);
				this.thirdButton.setOnClickListener(new ThirdButtonListener(this));
				this.buttonContainer.addView(thirdButton);
				this.buttonCount++;
			}
		}
		if (this.params.secondButtonVisible == true) {
			this.secondButton = new Button(this.getContext());
			if (secondButton != null) {
				this.secondButton.setId(4099);
				this.secondButton.setText(params.secondButtonText);
				this.secondButton.setTextColor(params.secondButtonTextColor);
				this.secondButton.setTextSize(params.buttonTextSize);
				this.secondButton.setTypeface(IosLikeDialog.primaryTypeface);
				this.secondButton
						.setBackgroundResource(params.secondButtonBackground);
				this.secondButton.getBackground().setAlpha(params.backgroundAlpha);
				this.secondButton
						.setOnClickListener(new SecondButtonListener(this));
				this.buttonContainer.addView(secondButton);
				this.buttonCount++;
			}
		}

		if (this.params.fourthButtonVisible == true) {
			this.fourthButton = new Button(this.getContext());
			if (fourthButton != null) {
				this.fourthButton.setId(4100);
				this.fourthButton.setText(params.fourthButtonText);
				this.fourthButton.setTextColor(params.fourthButtonTextColor);
				this.fourthButton.setTextSize(params.buttonTextSize);
				this.fourthButton.setTypeface(IosLikeDialog.primaryTypeface);
				this.fourthButton
						.setBackgroundResource(params.fourthButtonBackground);
				this.fourthButton.getBackground().setAlpha(params.backgroundAlpha);
				this.fourthButton
						.setOnClickListener(new FourthButtonListener(this));
				this.buttonContainer.addView(fourthButton);
				this.buttonCount++;
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Only the first, non-repeated release of back acts, and only when back is not blocked.
		// Blocked presses are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.blockBackKey) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0
				&& !this.blockBackKey) {
			if (toggleButton != null) {
				toggleButton.setChecked(!toggleChecked);
				toggleButton.invalidate();
			}

			// The dialog is dismissed before the event is passed on to Dialog's own handling.
			dismiss();
			return super.onKeyUp(keyCode, msg);
		}
		return super.onKeyUp(keyCode, msg);
	}
}
