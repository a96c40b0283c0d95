/*
 * Base activity for settings screens that builds a fixed layout: a list container, a tag container
 * of switchable pages, and a title bar whose buttons and arrows animate in. Subclasses fill the
 * screen in initContent, which runs at the end of onCreate, through the add methods, and
 * switchPage toggles between the list and one tagged page. Each onStart hides the bar controls and
 * posts a delayed message to a private Handler. Each handled message runs one animation step,
 * which may post the next, so the steps form a chain of delays. onStop drops pending messages and
 * running animations, and onResume recolors the buttons and refreshes the list sections.
 */
package cn.belrotor.ioslikeui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.ioslikeui.util.AppState;
import cn.belrotor.ioslikeui.util.DisplayUtils;
import cn.belrotor.ioslikeui.widget.Ios7Arrow;
import cn.belrotor.ioslikeui.widget.NavigateBar7;

public abstract class AbsSettingsActivity extends MultiLanguageBaseActivity implements View.OnClickListener {
    /**
     * Message codes for the animation chain: scheduleEntrance posts BEGIN, and earlier steps post
     * BACK, SHOW_ARROW and SHOW_MAIN; each code is removed before it is posted again, so at most
     * one of each is pending.
     */
    private static final int ANIM_SIGNAL_BEGIN = 100;
    private static final int ANIM_SIGNAL_BACK = 101;
    private static final int ANIM_SIGNAL_SHOW_ARROW = 102;
    private static final int ANIM_SIGNAL_SHOW_MAIN = 103;
    /**
     * Called once at the end of onCreate, after every view field is bound, so implementations may
     * use the add methods.
     */
    protected abstract void initContent();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which
     * the platform does on the main thread, so every delayed step touches views on that thread.
     */
    private final AnimationHandler animationHandler = new AnimationHandler(this);
    private ViewGroup listContainer;

    private Button backButton;
    private Button nextButton;
    private Ios7Arrow leftArrow;
    private Ios7Arrow rightArrow;
    private Button mainButton;
    private Button altButton;

    private AnimationSet inAnimationSet;
    private AnimationSet outAnimationSet;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeAnimation;
    /**
     * True only until the first scheduleEntrance, which then uses the longer 200 ms delay.
     */
    private boolean initialStart;
    /**
     * Sticky: scheduleEntrance ORs in the back button's visibility, so once the back button has
     * been seen visible, the next/back slide replays on every later start.
     */
    private boolean backWasVisible;
    private TextView titleView;
    /**
     * When true, restoreAnimations also fades in the alt button and then swaps it for the main
     * button.
     */
    private boolean altButtonPending;
    private ViewGroup tagContainer;

    public void addToContainer(View child, ViewGroup.LayoutParams params) {
        listContainer.addView(child, params);
    }

    /**
     * Step for BEGIN. Each branch starts its own follow-up: showNextButton posts BACK at 250 ms,
     * fadeInRightArrow posts SHOW_ARROW at 300 ms, and fadeInAltButton posts SHOW_MAIN at 300 ms.
     */
    private void restoreAnimations() {
        if (backWasVisible) {
            showNextButton();
            fadeInRightArrow();
        }
        if (altButtonPending)
            fadeInAltButton();
    }

    private void clearAnimations() {
        // Removing the messages stops the chain, so no step runs against a stopped activity;
        // clearing the view animations ends any slide or fade in progress at once.
        animationHandler.removeMessages(ANIM_SIGNAL_BEGIN);
        animationHandler.removeMessages(ANIM_SIGNAL_BACK);
        animationHandler.removeMessages(ANIM_SIGNAL_SHOW_ARROW);
        animationHandler.removeMessages(ANIM_SIGNAL_SHOW_MAIN);

        backButton.clearAnimation();
        nextButton.clearAnimation();
        leftArrow.clearAnimation();
        rightArrow.clearAnimation();
        mainButton.clearAnimation();
        altButton.clearAnimation();
    }

    private void showNextButton() {
        if (inAnimationSet == null) {
            inAnimationSet = new AnimationSet(false);
            // The set is built once, so the slide distance comes from the screen width at first
            // use. On a 1080 px wide screen slideFactor is 360, so the next button slides from 360
            // px to 72 px right of its place while fading from 0 to 1.
            float slideFactor = getBaseContext().getResources().getDisplayMetrics().widthPixels / 3.0f;
            TranslateAnimation slider = new TranslateAnimation(slideFactor, slideFactor / 5f, 0, 0);
            slider.setDuration(250);
            slider.setFillAfter(false);
            slider.setInterpolator(new DecelerateInterpolator());
            AlphaAnimation fader = new AlphaAnimation(0, 1);
            fader.setDuration(250);
            fader.setFillAfter(false);
            fader.setInterpolator(new AccelerateInterpolator());
            inAnimationSet.addAnimation(slider);
            inAnimationSet.addAnimation(fader);
        }
        nextButton.setVisibility(View.VISIBLE);
        nextButton.startAnimation(inAnimationSet);
        // When the 250 ms slide ends, BACK swaps the next button for the back button, which
        // carries the slide from 72 px on to 0.
        animationHandler.removeMessages(ANIM_SIGNAL_BACK);
        animationHandler.sendEmptyMessageDelayed(ANIM_SIGNAL_BACK, 250);
    }

    private void showBackButton() {
        if (outAnimationSet == null) {
            outAnimationSet = new AnimationSet(false);
            float slideFactor = getBaseContext().getResources().getDisplayMetrics().widthPixels / 3.0f;
            // The slide starts at slideFactor / 5, where the next button's slide ended, and the
            // alpha starts at 0.4 rather than 0, so the swap reads as one motion.
            TranslateAnimation slider = new TranslateAnimation(slideFactor / 5f, 0, 0, 0);
            slider.setDuration(250);
            slider.setFillAfter(false);
            slider.setInterpolator(new DecelerateInterpolator());
            AlphaAnimation fader = new AlphaAnimation(0.4f, 1);
            fader.setDuration(250);
            fader.setFillAfter(false);
            fader.setInterpolator(new AccelerateInterpolator());
            outAnimationSet.addAnimation(slider);
            outAnimationSet.addAnimation(fader);
            backButton.setVisibility(View.VISIBLE);
            backButton.startAnimation(outAnimationSet);
        }
        // Hiding next and showing back in the same step makes the two buttons trade places.
        nextButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.startAnimation(outAnimationSet);
    }

    private void fadeInRightArrow() {
        // A new animation is made on each call; the field is shared with showLeftArrow, which
        // replaces it.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setFillAfter(false);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        rightArrow.setVisibility(View.VISIBLE);
        fadeInAnimation.setDuration(250);
        rightArrow.startAnimation(fadeInAnimation);
        animationHandler.removeMessages(ANIM_SIGNAL_SHOW_ARROW);
        // SHOW_ARROW fires at 300 ms, 50 ms after the 250 ms fade ends, and replaces the right
        // arrow with the left one.
        animationHandler.sendEmptyMessageDelayed(ANIM_SIGNAL_SHOW_ARROW, 300);
    }

    private void showLeftArrow() {
        fadeInAnimation = new AlphaAnimation(0.3f, 1);
        fadeInAnimation.setFillAfter(false);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        // The right arrow disappears as the left one fades from 0.3 to 1 over 350 ms.
        rightArrow.setVisibility(View.INVISIBLE);
        leftArrow.setVisibility(View.VISIBLE);
        fadeInAnimation.setDuration(350);
        leftArrow.startAnimation(fadeInAnimation);
    }

    private void fadeInAltButton() {
        // Built lazily and shared with showMainButton. SHOW_MAIN is posted only below, so
        // fadeAnimation already exists when showMainButton runs.
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(0, 1);
            fadeAnimation.setFillAfter(false);
            fadeAnimation.setInterpolator(new AccelerateInterpolator());
        }
        altButton.setVisibility(View.VISIBLE);
        fadeAnimation.setDuration(250);
        altButton.startAnimation(fadeAnimation);
        animationHandler.removeMessages(ANIM_SIGNAL_SHOW_MAIN);
        animationHandler.sendEmptyMessageDelayed(ANIM_SIGNAL_SHOW_MAIN, 300);
    }

    private void showMainButton() {
        altButton.setVisibility(View.INVISIBLE);
        mainButton.setVisibility(View.VISIBLE);
        // Reuses the shared alpha animation and changes its duration from 250 to 300 ms; the next
        // fadeInAltButton sets it back to 250.
        fadeAnimation.setDuration(300);
        mainButton.startAnimation(fadeAnimation);
    }

    public void addTaggedView(View child, String tag) {
        // Tagged pages go to the tag container with match-parent width and the shared top margin;
        // switchPage shows such a page only when its String tag equals the requested one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Dimens.itemTopMargin;
        child.setTag(tag);
        addToTagContainer(child, params);
    }

    /**
     * Both buttons get the same text, so the alt-to-main swap shows no change of label.
     */
    public void setButtonText(String text) {
        mainButton.setText(text);
        altButton.setText(text);
    }

    /**
     * Looks the buttons up by id instead of using the fields. When enabled, the given listener
     * replaces the one set in onCreate, even if it is null, and the text goes to both buttons only
     * when mainText is non-null. When disabled, both buttons are hidden.
     */
    public void configureMainButton(boolean enabled, String mainText, View.OnClickListener listener) {
        Button mainButton = (Button) findViewById(IdRes.mainButton);
        Button altButton = (Button) findViewById(IdRes.altButton);
        if (enabled) {
            mainButton.setVisibility(View.VISIBLE);
            mainButton.setOnClickListener(listener);
            if (mainText != null){
                mainButton.setText(mainText);
                altButton.setText(mainText);
            }
            if (listener != null){
                mainButton.setOnClickListener(listener);
            }
        } else {
            mainButton.setVisibility(View.INVISIBLE);
            altButton.setVisibility(View.INVISIBLE);
        }
    }

    // Runs the delayed steps of the title bar animations.
    private static class AnimationHandler extends Handler {

        private final AbsSettingsActivity settingsActivity;

        private AnimationHandler(AbsSettingsActivity settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each code maps to one step; any other code is ignored.
            switch (msg.what) {
                case ANIM_SIGNAL_BEGIN:
                    settingsActivity.restoreAnimations();
                    break;

                case ANIM_SIGNAL_BACK:
                    settingsActivity.showBackButton();
                    break;

                case ANIM_SIGNAL_SHOW_ARROW:
                    settingsActivity.showLeftArrow();
                    break;

                case ANIM_SIGNAL_SHOW_MAIN:
                    settingsActivity.showMainButton();
                    break;
            }
        }
    }

    public void addLinearView(View child) {
        // If the view has no tag, every switchPage call hides it, because the default page hides
        // all tag-container children and named pages show only matching tags.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Dimens.itemTopMargin;
        addToTagContainer(child, params);
    }

    public void addView(View child) {
        // Only the first child added to the list container is cast to IosLikeListContainer and
        // gets setLayoutParams; later children are added as given.
        if (listContainer.getChildCount() == 0 && child != null)
            ((IosLikeListContainer) child).setLayoutParams();
       listContainer.addView(child);
    }

    public void scheduleEntrance() {
        backWasVisible = backWasVisible || backButton.getVisibility() == View.VISIBLE;
        // All bar controls are hidden first, so the chain animates them back in from a blank bar.
        backButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        int mark;

        // The first start after onCreate waits 200 ms before BEGIN; later starts wait 100 ms.
        if (initialStart) {
            initialStart = false;
            mark = 200;
        } else {
            mark = 100;
        }
        animationHandler.removeMessages(ANIM_SIGNAL_BEGIN);
        animationHandler.sendEmptyMessageDelayed(ANIM_SIGNAL_BEGIN, mark);
    }

    public void addToTagContainer(View child, ViewGroup.LayoutParams params) {
        tagContainer.addView(child, params);
    }

    public void addTaggedChild(View child, String tag) {
        // Unlike addTaggedView, this puts the tagged view in the list container, so switchPage
        // shows or hides it together with the other list children without checking its tag.
        if (listContainer.getChildCount() == 0 && child != null)
            ((IosLikeListContainer) child).setLayoutParams();
        child.setTag(tag);
        listContainer.addView(child);
    }

    public void switchPage(String tag) {
        int listChildCount = listContainer.getChildCount();
        int tagChildCount = tagContainer.getChildCount();
        // The literal "deafual" selects the default page: every tag-container child is hidden and
        // every list child is shown. Any other tag hides all list children and shows only the
        // tag-container children whose tag equals it; with tags "a" and "b", switchPage("a") shows
        // "a" and hides "b".
        if (tag.equals("deafual")) {
            for(int i = 0;i < tagChildCount;i++){
                tagContainer.getChildAt(i).setVisibility(View.GONE);
            }
            for(int i = 0;i < listChildCount;i++){
                listContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }

        } else {
           for(int i = 0;i < listChildCount;i++){
                listContainer.getChildAt(i).setVisibility(View.GONE);
            }

            for(int i = 0;i < tagChildCount;i++){
                View v=tagContainer.getChildAt(i);
                // The cast expects String tags, such as addTaggedView sets; a child with no tag
                // compares false and is hidden.
                if(tag.equals((String)v.getTag())){
                    v.setVisibility(View.VISIBLE);
                }else{
                    v.setVisibility(View.GONE);
                }
            }

        }

    }

    private void setButtonTextColor(int color) {
        backButton.setTextColor(color);
        nextButton.setTextColor(color);
        mainButton.setTextColor(color);
        altButton.setTextColor(color);
    }

    public Button getMainButton(){
        return mainButton;
    }
    public void loadDimensions() {
        // Converts fixed dp sizes to pixels for this display; onCreate calls this before
        // titleView's height is set from Dimens.titleHeight. dp30Alt copies dp30 instead of
        // converting again.
        Dimens.dp30 = DisplayUtils.dpToPx(this, 30);
        Dimens.titleHeight = DisplayUtils.dpToPx(this, 70);
        Dimens.dp32 = DisplayUtils.dpToPx(this, 32);
        Dimens.dp28 = DisplayUtils.dpToPx(this, 28);
        Dimens.dp15 = DisplayUtils.dpToPx(this, 15);
        Dimens.dp30Alt = Dimens.dp30;
        Dimens.dp118 = DisplayUtils.dpToPx(this, 118);

        Dimens.dp24 = DisplayUtils.dpToPx(this, 24);
        Dimens.itemTopMargin = DisplayUtils.dpToPx(this, 88);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. onCreate also registers the main button with this
        // listener, but a click on it does nothing unless configureMainButton replaces the
        // listener.
        if ((v.getId() == IdRes.backButton)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialStart = true;
        loadDimensions();
        // Portrait is forced unless the device is flagged as a tablet and landscape is allowed.
        if (!(AppState.get(this).tablet && AppState.landscapeSupported)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(LayoutRes.contentLayout);
        listContainer = (ViewGroup)findViewById(IdRes.listContainer);
        tagContainer = (ViewGroup)findViewById(IdRes.tagContainer);
        backButton = (Button) findViewById(IdRes.backButton);
        nextButton = (Button) findViewById(IdRes.nextButton);
        leftArrow = (Ios7Arrow) findViewById(IdRes.leftArrow);
        rightArrow = (Ios7Arrow) findViewById(IdRes.rightArrow);
        mainButton = (Button) findViewById(IdRes.mainButton);
        altButton = (Button) findViewById(IdRes.altButton);
        backButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        NavigateBar7 navigateBar = (NavigateBar7) findViewById(IdRes.navigateBar);
        IosLikeScrollView scrollView = (IosLikeScrollView) findViewById(IdRes.scrollView);
        scrollView.setNavigateBar(navigateBar);
        titleView = (TextView) findViewById(IdRes.titleView);
        titleView.getLayoutParams().height = Dimens.titleHeight;
        // Runs last, so subclasses find every container and button already bound.
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check repeats on every resume: button text becomes opaque light grey 0xfff6f6f6 when
        // either package has a launch intent, and opaque black otherwise.
        PackageManager pm=getPackageManager();  
        Intent testIntent = pm.getLaunchIntentForPackage("mobi.ralvoto.launcher.plugin.notifications7");
		Intent testIntent2 = pm.getLaunchIntentForPackage("mobi.ralvoto.launcher.plugin.notifications7pro");
        Boolean bl = testIntent != null || testIntent2 != null;
        int count=listContainer.getChildCount();

		if(bl) {
			setButtonTextColor(0xfff6f6f6);
		} else {
			setButtonTextColor(0xff000000);
		}
		for(int i=0;i<count;i++){
			// Each IosLikeListContainer child is refreshed; an exception from one is printed and
			// the loop goes on with the rest.
			try{
				View vl=listContainer.getChildAt(i);
				if(vl instanceof IosLikeListContainer){
					((IosLikeListContainer)vl).refresh();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start replays the entrance chain from a hidden bar.
        scheduleEntrance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart: steps posted by scheduleEntrance or by later steps are dropped, so
        // none runs while the activity is stopped.
        clearAnimations();
    }

	@Override
	public void setTitle(int resId)  {
        // Overrides without calling super, so only these two title views show the text, and both
        // get the same text.
        TextView primaryTitleView = (TextView) findViewById(IdRes.primaryTitle);
        primaryTitleView.setText(resId);
        TextView secondaryTitleView = (TextView) findViewById(IdRes.secondaryTitle);
        secondaryTitleView.setText(resId);
    }
    @Override
    public void setTitle(CharSequence title) {
        TextView primaryTitleView = (TextView) findViewById(IdRes.primaryTitle);
        primaryTitleView.setText(title);
        TextView secondaryTitleView = (TextView) findViewById(IdRes.secondaryTitle);
        secondaryTitleView.setText(title);
    }
}
