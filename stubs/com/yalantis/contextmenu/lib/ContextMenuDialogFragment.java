/*
 * Replacement for the context-menu library (not served here): a dialog listing the menu objects
 * in order, each with its image and title. A tap closes it and reports the position; a long press
 * reports it too.
 */
package com.yalantis.contextmenu.lib;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

public class ContextMenuDialogFragment extends DialogFragment {

    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private MenuParams menuParams;
    private OnMenuItemClickListener itemClickListener;
    private OnMenuItemLongClickListener itemLongClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams menuParams) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.menuParams = menuParams;
        return fragment;
    }

    public void setItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnMenuItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Items appear at once as a plain vertical list, unlike the library, which animates them
        // in and out.
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < menuParams.menuObjects.size(); i++) {
            final int position = i;
            MenuObject menuObject = menuParams.menuObjects.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            ImageView image = new ImageView(getContext());
            if (menuObject.resource != 0) image.setImageResource(menuObject.resource);
            else if (menuObject.bitmap != null) image.setImageBitmap(menuObject.bitmap);
            else image.setImageDrawable(menuObject.drawable);
            item.addView(image, menuParams.actionBarSize, menuParams.actionBarSize);
            TextView title = new TextView(getContext());
            title.setText(menuObject.title);
            item.addView(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemClickListener != null) itemClickListener.onMenuItemClick(v, position);
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) itemLongClickListener.onMenuItemLongClick(v, position);
                    return true;
                }
            });
            menu.addView(item);
        }
        return menu;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(menuParams.closableOutside);
    }
}
