/*
 * Chains the builder's two animations. When the pop-in scale ends, it resets the shared
 * dismissAnimation, gives it 200 ms and fill-after so the view keeps its final 100% scale, and
 * starts it on the builder's dialog view.
 */
package mobi.ralvoto.dialog;

import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
    final DialogBuilder builder;

    ShowAnimationListener(DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        DialogBuilder.dismissAnimation.reset();
        DialogBuilder.dismissAnimation.setDuration(200L);
        DialogBuilder.dismissAnimation.setFillAfter(true);
        this.builder.dialog.dialogView.startAnimation(DialogBuilder.dismissAnimation);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
