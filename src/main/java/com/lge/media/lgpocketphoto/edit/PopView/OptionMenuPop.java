/*
 * Shows a full-width popup at the bottom of the screen with up to two image buttons. show() first
 * calls preShow() to set up the inherited window and then places it at the bottom centre. Each
 * button shows the image resource passed for it, and a resource id of 0 hides that button. A tap
 * sends that button's resource id to the MenuPopListener and then dismisses the popup.
 */
package com.lge.media.lgpocketphoto.edit.PopView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.lge.media.lgpocketphoto.R;

public class OptionMenuPop extends PopView{
    private LayoutInflater inflater;
    private Context pContext;
    private View root;

    /**
     * Callback for a tap. It receives the tapped button's image resource id, boxed as an Integer.
     */
    public static abstract class MenuPopListener{
        abstract public void onMenuClick(Object obj);
    };

    public OptionMenuPop(Context mContext) {
        super(mContext);

        pContext = mContext;
        inflater = (LayoutInflater) pContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated menu layout is kept in root. preShow() refuses to run without it, and
        // show() looks up both buttons inside it.
        root = (ViewGroup) inflater.inflate(R.layout.activity_custom_menu, null);

        Animation anim = AnimationUtils.loadAnimation(pContext,
                R.anim.fade);

        root.setAnimation(anim);
        setContentView(root);
    }

    @Override
    protected void preShow() {
        if(root == null)
            throw new IllegalStateException("IllegalStateException preShow.");

        onShow();
        // An empty background drawable together with setOutsideTouchable lets touches outside the
        // popup dismiss it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The width matches the parent and the height is a fixed size from a dimension resource,
        // so the popup looks the same whatever the content.
        window.setHeight(getResources().getDimensionPixelSize(R.dimen.activity_bottom_height));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }

    public void show(View parent, final int firstResId, final int secondResId, final MenuPopListener listener) {
        preShow();

        Animation anim = AnimationUtils.loadAnimation(pContext,
                R.anim.push_up_in);
        root.setAnimation(anim);

        // Anchored to the bottom centre of the parent's window with no x or y offset.
        window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);

        View.OnClickListener nClicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the button view id back to the resource id given for that slot. Either tap
                // dismisses the popup after notifying the listener.
                switch(v.getId()){
                    case R.id.idBtn1:listener.onMenuClick(Integer.valueOf(firstResId));break;
                    case R.id.idBtn2:listener.onMenuClick(Integer.valueOf(secondResId));break;
                }
                dismiss();
            }
        };
        ImageButton btn = (ImageButton)root.findViewById(R.id.idBtn1);
        // A resource id of 0 means the slot is unused. The button is set to GONE and gets no click
        // listener.
        if(firstResId != 0) {
            btn.setImageResource(firstResId);
            btn.setOnClickListener(nClicklistener);
        }else
            btn.setVisibility(View.GONE);

        btn = (ImageButton)root.findViewById(R.id.idBtn2);
        if(secondResId != 0) {
            btn.setImageResource(secondResId);
            btn.setOnClickListener(nClicklistener);
        }else
            btn.setVisibility(View.GONE);
    }
}
