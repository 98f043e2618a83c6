/*
 * Builds a wrap-content popup from its options layout and gives each of its three buttons a
 * listener that receives this popup, so the listeners share its context and fields.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;

/**
 * Popup offering copy, delete and forward for a message. The listeners reach the store through
 * contactManager.
 */
public final class MessageOptionsPopup extends PopupWindow {
    /**
     * The delete listener casts this context to SendMessageActivity, so the popup must be built
     * with that activity.
     */
    public Context context;
    public View contentView;
    public Button copyButton;
    public Button deleteButton;
    ContactManager contactManager;
    public Button forwardButton;

    public MessageOptionsPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(contentView);
        // Set once here, before the listeners that use it are attached.
        this.contactManager = ContactManager.getInstance(this.context);
        this.copyButton = (Button) contentView.findViewById(R.id.im_popup_me_copy_textview);
        this.deleteButton = (Button) contentView.findViewById(R.id.im_popup_me_delete_textview);
        this.forwardButton = (Button) contentView.findViewById(R.id.im_popup_me_forward_textview);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A PopupWindow dismisses on outside touches only when it has a background drawable, so an
        // empty BitmapDrawable is set alongside outside-touchable and focusable.
        setBackgroundDrawable(new BitmapDrawable());

        copyButton.setOnClickListener(new CopyMessageClickListener(this));
        deleteButton.setOnClickListener(new DeleteMessageClickListener(this));
        forwardButton.setOnClickListener(new ForwardMessageClickListener(this));
    }

}
