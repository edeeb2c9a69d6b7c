/* Stand-in for the maker's unserved IM glue library (com.isat.ehealth): written from this app's calls only;
 * what ConversationPresenter tells the screens that show conversations. */
package com.isat.ehealth.ui.view;

import com.tencent.TIMMessage;

public interface ConversationView {

    /** A new message, or the last message of a loaded conversation. */
    void onNewMessage(TIMMessage message);

    /** The conversation list changed: sort and redraw it. */
    void refreshList();

    /** The conversation with this identify (peer id) is gone. */
    default void removeConversation(String identify) {
        refreshList();
    }

    default void onError(String msg) {
    }
}
