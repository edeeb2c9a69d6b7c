/*
 * Loads wish, question and talk details and sends wish messages, claims, comments, votes, likes,
 * favourites, deletions and feedback through the client inherited from UploadPresenter, keeping
 * each Subscription. Wish messages and comments are paged using one shared pageNum and refresh
 * flag. onSuccess merges each returned page into wishComments or comments and puts the accumulated
 * list into the event before handing it to the base class.
 */
package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.entity.Comment;
import psy.brian.com.psychologist.model.entity.WishComment;
import psy.brian.com.psychologist.model.event.AddCommentEvent;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.AddWishMsgEvent;
import psy.brian.com.psychologist.model.event.ApplyWishCalimEvent;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.CommentListEvent;
import psy.brian.com.psychologist.model.event.DeleteCommentEvent;
import psy.brian.com.psychologist.model.event.FeedbackEvent;
import psy.brian.com.psychologist.model.event.LikeEvent;
import psy.brian.com.psychologist.model.event.QueInfoEvent;
import psy.brian.com.psychologist.model.event.TalkInfoEvent;
import psy.brian.com.psychologist.model.event.VoteEvent;
import psy.brian.com.psychologist.model.event.WishExitEvent;
import psy.brian.com.psychologist.model.event.WishInfoEvent;
import psy.brian.com.psychologist.model.event.WishMsgListEvent;
import psy.brian.com.psychologist.model.event.WishOptionEvent;
import psy.brian.com.psychologist.model.request.AddWishCommentRequest;
import psy.brian.com.psychologist.model.request.BusiInfoRequest;
import psy.brian.com.psychologist.model.request.BusiTypeListRequest;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.model.request.DeleteCommentRequest;
import psy.brian.com.psychologist.model.request.FeedbackRequest;
import psy.brian.com.psychologist.model.request.WishCommentListRequest;
import psy.brian.com.psychologist.model.request.WishInfoRequest;

import rx.Subscription;

public class WishCommentPresenter extends UploadPresenter {
    /**
     * Next page to request for both wish messages and comments; reset on refresh and advanced once
     * per merged response.
     */
    private  int pageNum =1;
    List<WishComment> wishComments;
    List<Comment> comments;
    /**
     * Refresh flag of the latest paged load, read by the merge when the response arrives.
     */
    boolean refresh;
    public void loadWishInfo(long wishId){
        WishInfoRequest request =new WishInfoRequest();
        request.wishId=wishId;
        Subscription subscription=getClient().requestWithCallback("social/wishInfo",request,WishInfoEvent.class,this);
        subscriptions.add(subscription);

    }
    public void loadQuestionInfo(long busiId){
        BusiInfoRequest request=new BusiInfoRequest();
        request.busiId=busiId;
        Subscription subscription=getClient().requestWithCallback("social/queInfo",request,QueInfoEvent.class,this);
        subscriptions.add(subscription);

    }

    public void loadTalkInfo(long busiId){
        BusiInfoRequest request=new BusiInfoRequest();
        request.busiId=busiId;
        Subscription subscription=getClient().requestWithCallback("social/talkInfo",request,TalkInfoEvent.class,this);
        subscriptions.add(subscription);
    }

    /**
     * 申请认领心愿
     */
    public void applyWishClaim(Long busiId){
        AddWishCommentRequest request=new AddWishCommentRequest();
        // Shares the social/addWishMsg endpoint with addWishMsg and differs only by busiType,
        // event class and the absence of text or resources.
        request.busiType=1005100104;
        request.busiId=busiId;
        Subscription subscription=getClient().requestWithCallback("social/addWishMsg",request,ApplyWishCalimEvent.class,this);
        subscriptions.add(subscription);
    }

    public void addWishMsg(Long busiId,String comment,List<String> resList){
        AddWishCommentRequest request=new AddWishCommentRequest();
        request.busiType=1005100103;
        request.busiId=busiId;
        request.comment=comment;
        // Resource references go along with the text, with the message busiType rather than the
        // claim one.
        request.resList=resList;
        Subscription subscription=getClient().requestWithCallback("social/addWishMsg",request,AddWishMsgEvent.class,this);
        subscriptions.add(subscription);
    }

    public void loadWishMsgs(long busiId,boolean refresh){
        this.refresh=refresh;
        WishCommentListRequest request=new WishCommentListRequest();
        request.busiId=busiId;
        request.pageNum=pageNum;
        if (refresh) {
            request.pageNum = 1;
            // Resets pageNum here and in the merge, so a refresh always asks for page 1 and then
            // leaves pageNum at 2.
            pageNum = 1;
            wishComments = new ArrayList<>();
        }
        Subscription subscription=getClient().requestWithCallback("social/wishMsgList",request, WishMsgListEvent.class,this);
        subscriptions.add(subscription);

    }

    /**
     * 评论列表
     */
    public void loadCommentList(long busiId,long busiType,boolean refresh){
        // Defaults sortType to 0.
        loadCommentList(busiId,busiType,refresh,0);
    }

    public void loadCommentList(long busiId,long busiType,boolean refresh,int sortType){
        this.refresh=refresh;
        BusiTypeListRequest request=new BusiTypeListRequest();
        request.busiId=busiId;
        request.pageNum=pageNum;
        request.busiType=busiType;
        request.sortType=sortType;
        if (refresh) {
            request.pageNum = 1;
            pageNum = 1;
            // The comments list exists only after a refresh load, so the first comment load for a
            // list uses refresh=true.
            comments = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("social/commentList", request, CommentListEvent.class, this);
        subscriptions.add(subscription);
    }


    @Override
    public void onSuccess(BaseEvent event) {
        // Replaces the event's page with the full accumulated list and sets end, so listeners
        // always see every loaded item.
        if(event instanceof WishMsgListEvent){
            WishMsgListEvent sub=(WishMsgListEvent)event;
            sub.end=mergeWishComments(sub.commentList);
            sub.commentList=wishComments;
        }else if(event instanceof CommentListEvent){
            CommentListEvent sub=(CommentListEvent)event;
            sub.end=mergeComments(sub.commentList);
            sub.commentList=comments;
        }
        super.onSuccess(event);
    }

    /**
     * end stays true unless the page held exactly 10 items. Example: a refresh returning 10
     * messages clears the list, sets pageNum to 2 and returns false; a following page of 4 sets
     * pageNum to 3 and returns true.
     */
    private boolean mergeWishComments( List<WishComment> comments){
        boolean end=true;
        if(refresh){
            wishComments.clear();
            pageNum=1;
        }
        // Advances even when the returned page is empty or null.
        pageNum++;
        if(comments!=null&&comments.size()>0){
            wishComments.addAll(comments);
            if(comments.size()==10){
                end=false;
            }
        }
        return end;
    }

    /**
     * Same paging rule as mergeWishComments, for comments, using the same pageNum.
     */
    private boolean mergeComments(List<Comment> comments){
        boolean end=true;
        if(refresh){
            this.comments.clear();
            pageNum=1;
        }
        pageNum++;
        if(comments!=null&&comments.size()>0){
            this.comments.addAll(comments);
            if(comments.size()==10){
                end=false;
            }
        }
        return end;
    }



    public void loadWishOption(BusiTypeRequest request){

        Subscription subscription =getClient().requestWithCallback("social/wishOption",request,WishOptionEvent.class,this);
        subscriptions.add(subscription);
    }

    public void exitWish(BusiTypeRequest request){
        // Posts to the same endpoint as loadWishOption; only the event class differs, so listeners
        // tell the two results apart by type.
        Subscription subscription =getClient().requestWithCallback("social/wishOption",request,WishExitEvent.class,this);
        subscriptions.add(subscription);

    }

    public void addFav(BusiTypeRequest request){
        Subscription subscription =getClient().requestWithCallback("social/addFav",request,AddFavEvent.class,this);
        subscriptions.add(subscription);
    }

    public void addComment(long busiId,int busiType,String comment){
        AddWishCommentRequest request =new AddWishCommentRequest();
        request.busiType=busiType;
        request.busiId=busiId;
        request.comment=comment;
        Subscription subscription =getClient().requestWithCallback("social/addComment",request,AddCommentEvent.class,this);
        subscriptions.add(subscription);
    }

    public void voteBusi(BusiTypeRequest request){
        Subscription subscription =getClient().requestWithCallback("social/voteBusiLog",request,VoteEvent.class,this);
        subscriptions.add(subscription);
    }


    public void likeBusi(BusiTypeRequest request){
        // Same endpoint as voteBusi; listeners tell the results apart by LikeEvent versus
        // VoteEvent.
        Subscription subscription =getClient().requestWithCallback("social/voteBusiLog",request,LikeEvent.class,this);
        subscriptions.add(subscription);
    }

    /**
     * Deletes by comment id and busiType; the result arrives as a DeleteCommentEvent.
     */
    public void deleteComment(long commentId,long busiType){
        DeleteCommentRequest request =new DeleteCommentRequest();
        request.commentId=commentId;
        request.busiType=busiType;
        Subscription subscription=getClient().requestWithCallback("social/deleteComment",request,DeleteCommentEvent.class,this);
        subscriptions.add(subscription);
    }

    public void sendFeedback(long busiId,long feedbackTyep){
        // The caller supplies only busiId and the feedback type; the first argument is fixed, the
        // text is empty and the user is always the current one.
        FeedbackRequest request =new FeedbackRequest(1013003L,busiId,"",feedbackTyep, ISATApplication.getCurrentUserId());
        Subscription subscription =getClient().requestWithCallback("user/feedback",request,FeedbackEvent.class,this);
        subscriptions.add(subscription);
    }


}
