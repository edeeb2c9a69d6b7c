/*
 * Pages three kinds of messages (system, vote and wish) from one endpoint. Each kind keeps its own
 * accumulated list, page counter and refresh flag. A load method builds the request from its page
 * counter, or page 1 on refresh, and registers this presenter as the callback. onSuccess then
 * sends the response, by event class, to the matching append helper and rewrites the event so its
 * data is the whole accumulated list rather than the single page, before super.onSuccess sees it.
 * Two further methods send a reply for one message and query the feedback-report status of the
 * current user.
 */
package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.entity.BusiMessage;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.FeedbackReportEvent;
import psy.brian.com.psychologist.model.event.MessageBackEvent;
import psy.brian.com.psychologist.model.event.MessageListEvent;
import psy.brian.com.psychologist.model.event.VoteMessageListEvent;
import psy.brian.com.psychologist.model.event.WishMessageListEvent;
import psy.brian.com.psychologist.model.request.FeedbackReportRequest;
import psy.brian.com.psychologist.model.request.MessageBackRequest;
import psy.brian.com.psychologist.model.request.MessageRequest;

import rx.Subscription;

public class MessagePresenter extends BasePresenter {
    List<BusiMessage> sysMessages;
    List<BusiMessage> wishMessages;
    List<BusiMessage> voteMessages;
    private int sysPage=1;
    private int votePage=1;
    private int wishPage=1;
    /**
     * Each flag holds the refresh argument of the most recent load of its kind. The append helper
     * reads it when a response arrives, not the value that was current when the request was built.
     */
    boolean sysRefresh,voteRefresh,wishRefresh;

    public void loadSysMessages(boolean refresh){
        MessageRequest sysRequest = new MessageRequest();
        // The three message lists share one endpoint. The type field separates them, and the event
        // class decides which list the response joins in onSuccess.
        sysRequest.type=0;
        sysRequest.pageNum=sysPage;
        sysRefresh=refresh;
        // A refresh always asks for page 1 and starts a fresh list. The list is created only here,
        // so the first load of each kind must be a refresh before any response can be appended to
        // it.
        if(refresh){
            sysRequest.pageNum=1;
            sysMessages=new ArrayList<>();
        }
        Subscription s = getClient().requestWithCallback("msg/getSysMessages", sysRequest,
                MessageListEvent.class, this);
        subscriptions.add(s);
    }

    public void loadVoteMessages(boolean refresh){
        MessageRequest voteRequest = new MessageRequest();
        voteRequest.type=1;
        voteRequest.pageNum=votePage;
        voteRefresh=refresh;
        if(refresh){
            voteRequest.pageNum=1;
            voteMessages=new ArrayList<>();
        }
        Subscription voteRequestSub = getClient().requestWithCallback("msg/getSysMessages", voteRequest,
                VoteMessageListEvent.class, this);
        subscriptions.add(voteRequestSub);
    }

    public void loadWishMessages(boolean refresh){
        MessageRequest wishRequest = new MessageRequest();
        wishRequest.type=2;
        wishRequest.pageNum=wishPage;
        wishRefresh=refresh;
        if(refresh){
            wishRequest.pageNum=1;
            wishMessages=new ArrayList<>();
        }
        Subscription wishSub = getClient().requestWithCallback("msg/getSysMessages", wishRequest,
                WishMessageListEvent.class, this);
        subscriptions.add(wishSub);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // The event class alone decides which list a response joins, because all three kinds share
        // one endpoint and request type.
        if(event instanceof MessageListEvent){
            MessageListEvent e = (MessageListEvent) event;
            // end is taken from the helper's return before data is swapped for the accumulated
            // list, so listeners get both the merged list and the paging flag.
            e.end = appendSysMessages(e.data);
            e.data = sysMessages;
        }
        else if(event instanceof VoteMessageListEvent){
            VoteMessageListEvent e = (VoteMessageListEvent) event;
            e.end = appendVoteMessages(e.data);
            e.data = voteMessages;
        }
        else if(event instanceof WishMessageListEvent){
            WishMessageListEvent e = (WishMessageListEvent) event;
            e.end = appendWishMessages(e.data);
            e.data = wishMessages;
        }
        super.onSuccess(event);

    }

    /**
     * Clears the list and resets the counter on refresh, then always advances the counter, so
     * after a refresh it goes from 1 to 2 and the next non-refresh load asks for page 2. It
     * returns true unless the page held exactly 10 items: 10 items give false, while 7 items, an
     * empty page or null give true. The counter still advances on an empty page.
     */
    private boolean appendSysMessages(List<BusiMessage> messages) {
        boolean more=true;
        if(sysRefresh){
            sysMessages.clear();
            sysPage=1;
        }
        sysPage++;
        if(messages!=null && messages.size()>0){
            sysMessages.addAll(messages);
            if(messages.size()==10){
                more=false;
            }
        }
        return more;
    }
    /**
     * Same rules as appendSysMessages, applied to the vote list with its own counter and flag.
     */
    private boolean appendVoteMessages(List<BusiMessage> messages) {
        boolean more=true;
        if(voteRefresh){
            voteMessages.clear();
            votePage=1;
        }
        votePage++;
        if(messages!=null && messages.size()>0){
            voteMessages.addAll(messages);
            if(messages.size()==10){
                more=false;
            }
        }
        return more;
    }
    /**
     * Same rules as appendSysMessages, applied to the wish list with its own counter and flag.
     */
    private boolean appendWishMessages(List<BusiMessage> messages) {
        boolean more=true;
        if(wishRefresh){
            wishMessages.clear();
            wishPage=1;
        }
        wishPage++;
        if(messages!=null && messages.size()>0){
            wishMessages.addAll(messages);
            if(messages.size()==10){
                more=false;
            }
        }
        return more;
    }

    public void replyMessage(long msgId){
        MessageBackRequest request = new MessageBackRequest();
        request.msgId=msgId;
        Subscription s = getClient().requestWithCallback("msg/messageBack", request,
                MessageBackEvent.class, this);
        subscriptions.add(s);
    }

    public void loadFeedbackStatus(){
        FeedbackReportRequest request = new FeedbackReportRequest();
        // The status is looked up for whoever is the current user when this is called.
        request.userId= ISATApplication.getCurrentUserId();
        Subscription s = getClient().requestWithCallback("sys/feedbackReportStatus", request,
                FeedbackReportEvent.class, this);
        subscriptions.add(s);
    }
}
