/*
 * Guide screen: a gallery fed by GuideGalleryAdapter with an empty array, and a button that fades
 * from full to half opacity, repeats 4 times and holds the end state. The touch listener receives
 * both animations, and the click listener is GuideCloseListener.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Gallery;

import mobi.ralvoto.launcher7hdpro.R;

public class GuidedFollower extends Activity{
    static final int[] EMPTY_INT_ARRAY = new int[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guided_follower);

        GuideGalleryAdapter galleryadapter =
                new GuideGalleryAdapter ( this, this, EMPTY_INT_ARRAY );
        Gallery camaraGallery = ( Gallery ) findViewById ( R.id.gallery1 );
        camaraGallery.setAdapter( galleryadapter );

        //start anime
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        // Fades from half to full opacity over 200 ms and plays twice (one repeat); it is only
        // passed to the touch listener.
        aa.setDuration(200);
        aa.setRepeatCount(1);
        aa.setRepeatMode(Animation.RESTART);

        AlphaAnimation aa1 = new AlphaAnimation(1.0f,0.5f);
        aa1.setDuration(200);
        aa1.setFillAfter(true);
        aa1.setRepeatCount(4);
        aa1.setRepeatMode(Animation.RESTART);

        Button button = (Button) this.findViewById(R.id.button1);
        button.setOnTouchListener(new GuideTouchListener(this, aa,aa1));
        //end anime

        button.setOnClickListener(new GuideCloseListener(this));
        button.startAnimation(aa1);

    }
}
