package cn.belrotor.launcher2.hub;

import android.view.View;

/**
 * Click listener that ignores clicks; the activity reference is kept but not used.
 */
class NoOpClickListener implements View.OnClickListener {
    /** Outer activity. */
    final PushMsgActivity activity;
    
    /** Constructor.
     * 
     * @param parent the activity
     */
    NoOpClickListener(PushMsgActivity parent) {
        this.activity = parent;
    }
    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        // NO OP
    }
} // class NoOpClickListener
