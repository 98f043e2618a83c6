/*
 * Deletes the message picked in the options popup, using the static selection state of
 * SendMessageActivity, then refreshes that activity's list and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;

final class DeleteMessageClickListener implements View.OnClickListener
{
    final MessageOptionsPopup popup;

    DeleteMessageClickListener(MessageOptionsPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onClick(View paramView) {
        // pendingId is unboxed with longValue(), so it must be non-null before the delete button
        // is clicked.
        if (SendMessageActivity.isGroup) {
            this.popup.contactManager.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.pendingId.longValue());
        } else {
            this.popup.contactManager.deleteMessage(SendMessageActivity.sharedText, SendMessageActivity.pendingId.longValue());
        }
        Toast.makeText(this.popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        ((SendMessageActivity) this.popup.context).getSupportLoaderManager().restartLoader(0, null, (SendMessageActivity) this.popup.context);
        this.popup.dismiss();
    }
}
