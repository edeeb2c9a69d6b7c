/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /** Called on the main thread; returning true keeps the messages from the listeners added after this one. */
    boolean onNewMessages(List<TIMMessage> messages);
}
