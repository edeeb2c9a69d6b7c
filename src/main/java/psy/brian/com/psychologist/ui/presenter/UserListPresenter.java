/*
 * Sends user-list, publishing and score requests to the server. In onSuccess it merges each
 * returned page into lists held on the presenter, then passes the event to the base class.
 * Talkers, fans, follows, score rank and score records all share one pageNum and one refresh flag.
 * A load with refresh=true asks for page 1 and starts a new list, and later loads ask for whatever
 * page the last merge moved pageNum to. Maybe-users keep their own list and counter. Score rules
 * are cached in a local database table and read back by findScoreRule.
 */
package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.db.DatabaseManager;
import psy.brian.com.psychologist.model.entity.ScoreInfo;
import psy.brian.com.psychologist.model.entity.ScoreRule;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.model.event.AddUserScoreEvent;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.FansListEvent;
import psy.brian.com.psychologist.model.event.FollowListEvent;
import psy.brian.com.psychologist.model.event.MaybeUserListEvent;
import psy.brian.com.psychologist.model.event.MyProblemListEvent;
import psy.brian.com.psychologist.model.event.MyWishListEvent;
import psy.brian.com.psychologist.model.event.PulishInfoEvent;
import psy.brian.com.psychologist.model.event.ScoreRankEvent;
import psy.brian.com.psychologist.model.event.ScoreRuleListEvent;
import psy.brian.com.psychologist.model.event.ScoreTalkerEvent;
import psy.brian.com.psychologist.model.event.SeatTalkListEvent;
import psy.brian.com.psychologist.model.event.TalkerListEvent;
import psy.brian.com.psychologist.model.event.UserScoreListEvent;
import psy.brian.com.psychologist.model.request.AddUserScoreRequest;
import psy.brian.com.psychologist.model.request.GeneralUserListRequest;
import psy.brian.com.psychologist.model.request.MyWishListRequest;
import psy.brian.com.psychologist.model.request.PulishRequest;
import psy.brian.com.psychologist.model.request.ScoreRankRequest;
import psy.brian.com.psychologist.model.request.ScoreTalkerRequest;
import psy.brian.com.psychologist.model.request.TalkerListRequest;

import rx.Subscription;

public class UserListPresenter extends BasePresenter {
    /**
     * Accumulated users for talkers, fans, follows or score rank, whichever was loaded last. It is
     * created only by a refresh load, so a refresh load must come before any non-refresh one.
     */
    List<BaseUser> users;
    /**
     * Refresh flag of the most recent paged load; the merge reads it when the response arrives to
     * decide whether to clear the list and restart at page 1.
     */
    boolean refresh;

    /**
     * Accumulated score records, created by a refresh call to loadScoreList.
     */
    List<ScoreInfo> scoreInfos;

    /**
     * Next page to request, shared by every paged load except maybe-users. Because the merges
     * advance it after each response, interleaving loads of different lists moves the same
     * counter.
     */
    private int pageNum =1;


    public void publishInfo(PulishRequest request){
        Subscription subscription =getClient().requestWithCallback("publish/publishInfo",request,PulishInfoEvent.class,this);
        subscriptions.add(subscription);

    }

    public void loadMyWishes(long userId){
        MyWishListRequest request =new MyWishListRequest();
        request.userId=userId;
        Subscription subscription =getClient().requestWithCallback("publish/myWishList",request,MyWishListEvent.class,this);
        subscriptions.add(subscription);
    }

    public void loadMyProblems(long userId){
        MyWishListRequest request =new MyWishListRequest();
        request.userId=userId;
        // Reuses MyWishListRequest with a fixed busiType; loadMyWishes leaves busiType unset.
        request.busiType=1012001L;
        Subscription subscription =getClient().requestWithCallback("publish/myAskList",request,MyProblemListEvent.class,this);
        subscriptions.add(subscription);

    }

    public void loadMySeatTalks(long userId){
        MyWishListRequest request =new MyWishListRequest();
        request.userId=userId;
        request.busiType=1012004L;
        Subscription subscription =getClient().requestWithCallback("publish/mySeatTalkList",request,SeatTalkListEvent.class,this);
        subscriptions.add(subscription);
    }

    public void loadTalkers(boolean refresh,long sortType){
        TalkerListRequest request =new TalkerListRequest();
        request.sortType=sortType;
        // The stored pageNum is sent unless refresh overrides it with 1. After a refresh response
        // the merge leaves pageNum at 2, so the next non-refresh call asks for page 2.
        request.pageNum=pageNum;
        this.refresh=refresh;
        if(refresh){
            request.pageNum=1;
            users=new ArrayList<>();
        }
        Subscription subscription =getClient().requestWithCallback("user/mentalHelperList",request,TalkerListEvent.class,this);
        subscriptions.add(subscription);
    }

    public void loadFans(boolean refresh,long userId){
        GeneralUserListRequest request=new GeneralUserListRequest();
        request.userId=userId;
        request.pageNum=pageNum;
        this.refresh=refresh;
        if(refresh){
            request.pageNum=1;
            users=new ArrayList<>();
        }
        Subscription subscription =getClient().requestWithCallback("social/fansList",request,FansListEvent.class,this);
        subscriptions.add(subscription);
    }

    public void loadFollows(boolean refresh, long userId){
        GeneralUserListRequest request=new GeneralUserListRequest();
        request.userId=userId;
        request.pageNum=pageNum;
        this.refresh=refresh;
        if(refresh){
            request.pageNum=1;
            users=new ArrayList<>();
        }
        Subscription subscription =getClient().requestWithCallback("social/concernedList",request,FollowListEvent.class,this);
        subscriptions.add(subscription);
    }
    public void loadScoreList(boolean refresh,long userId,int pageSize){
        GeneralUserListRequest request=new GeneralUserListRequest();
        request.userId=userId;
        request.pageNum=pageNum;
        // The caller's page size is passed on, but mergeScores still treats only a page of exactly
        // 10 as "more to come".
        request.pageSzie=pageSize;
        this.refresh=refresh;
        if(refresh){
            request.pageNum=1;
            scoreInfos=new ArrayList<>();
        }
        Subscription subscription =getClient().requestWithCallback("user/getUserScoreList",request,UserScoreListEvent.class,this);
        subscriptions.add(subscription);
    }

    public void addUserScore(long busiType){
        AddUserScoreRequest request=new AddUserScoreRequest();
        // The user id is always the current logged-in user, not a parameter.
        request.userId=ISATApplication.getCurrentUserId();
        request.busiType=busiType;
        Subscription subscription =getClient().requestWithCallback("user/addUserPoint",request,AddUserScoreEvent.class,this);
        subscriptions.add(subscription);
    }

    public void loadScoreRules(){
        // Sends no request body; the returned rules are cached in onSuccess.
        Subscription subscription =getClient().requestWithCallback("user/pointRuleList",null,ScoreRuleListEvent.class,this);
        subscriptions.add(subscription);
    }


    public void scoreTalker(ScoreTalkerRequest request){
        Subscription subscription =getClient().requestWithCallback("social/scoreToTalker",request,ScoreTalkerEvent.class,this);
        subscriptions.add(subscription);
    }


    public void loadMaybeUsers(long userId){
        // Each call starts a new maybe-user list and resets its counter; the request itself
        // carries no page number.
        maybeUsers=new ArrayList<>();
        maybePageNum=1;
        GeneralUserListRequest request=new GeneralUserListRequest();
        request.userId=userId;
        Subscription subscription =getClient().requestWithCallback("social/maybeUserList",request,MaybeUserListEvent.class,this);
        subscriptions.add(subscription);
    }


    public void loadScoreRank(boolean refresh,long rankType){
        ScoreRankRequest request=new ScoreRankRequest();
        request.pageNum=pageNum;
        request.rankType=rankType;
        this.refresh=refresh;
        if(refresh){
            request.pageNum=1;
            users=new ArrayList<>();
        }
        Subscription subscription =getClient().requestWithCallback("user/scoreRankList",request,ScoreRankEvent.class,this);
        subscriptions.add(subscription);
    }


    @Override
    public void onSuccess(BaseEvent event) {
        // Each list event has its page merged into the presenter's list, its userList or scoreList
        // replaced by the whole accumulated list, and end set, so listeners always receive the
        // full list so far.
        if(event instanceof TalkerListEvent){
            TalkerListEvent sub=(TalkerListEvent)event;
            sub.end=mergeUsers(sub.userList);
            sub.userList=users;
        }else if(event instanceof FansListEvent){
            FansListEvent sub=(FansListEvent)event;
            sub.end=mergeUsers(sub.userList);
            sub.userList=users;
        }else if(event instanceof FollowListEvent){
            FollowListEvent sub=(FollowListEvent)event;
            sub.end=mergeUsers(sub.userList);
            sub.userList=users;
        }else if(event instanceof MaybeUserListEvent ){
            MaybeUserListEvent sub=(MaybeUserListEvent)event;
            sub.end=mergeMaybeUsers(sub.userList);
            sub.userList=maybeUsers;
        }else if(event instanceof ScoreRankEvent){
            ScoreRankEvent sub=(ScoreRankEvent)event;
            sub.end=mergeUsers(sub.userList);
            sub.userList=users;
        }else if(event instanceof UserScoreListEvent){//积分记录
            UserScoreListEvent sub=(UserScoreListEvent)event;
            sub.end=mergeScores(sub.scoreList);
            sub.scoreList=scoreInfos;
        }else if(event instanceof ScoreRuleListEvent){//积分规则
            try {
                // The cache is replaced only when a non-empty rule list arrives, so a null or
                // empty response keeps the old rules; dropTable followed by save replaces every
                // stored row.
                if(((ScoreRuleListEvent)event).pointList!=null&&((ScoreRuleListEvent)event).pointList.size()>0){
                    DbManager db= DatabaseManager.getInstance(false).getDb();
                    db.dropTable(ScoreRule.class);
                    db.save(((ScoreRuleListEvent)event).pointList);
                }
            } catch (DbException e) {
                // Database errors are printed and swallowed; the event is still passed on below.
                e.printStackTrace();
            }
        }
        // Called after merging so the base class delivers the event with the accumulated list.
        super.onSuccess(event);
    }

    /**
     * find score rule
     */
    public ScoreRule findScoreRule(long ruleName){
        // Stays null when no row matches or the query throws.
        ScoreRule rule = null;
        try {
            // Matches the ruleName column against the given number and takes the first matching
            // row.
            rule = DatabaseManager.getInstance(false).getDb().selector(ScoreRule.class).where("ruleName", "=", ruleName).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rule;
    }


    /**
     * The parameter shadows the users field. The result is end=true unless the page held exactly
     * 10 users. Example: a refresh response with 10 users clears the list, sets pageNum to 1 and
     * then 2, and returns false; a following response with 7 users sets pageNum to 3 and returns
     * true.
     */
    private boolean mergeUsers(List<BaseUser> users) {
        boolean end = true;
        if (refresh) {
            this.users.clear();
            pageNum = 1;
        }
        // Advances even when the page is empty or null.
        pageNum++;
        if (users != null && users.size() > 0) {
            this.users.addAll(users);
            if (users.size() == 10) {
                end = false;
            }
        }
        return end;
    }

    private int maybePageNum=1;
    private boolean refreshMaybe;
    /**
     * Same paging rule as mergeUsers, applied to maybeUsers and maybePageNum.
     */
    private boolean mergeMaybeUsers(List<BaseUser> users) {
        boolean end = true;
        if (refreshMaybe) {
            this.maybeUsers.clear();
            maybePageNum = 1;
        }
        maybePageNum++;
        if (users != null && users.size() > 0) {
            this.maybeUsers.addAll(users);
            if (users.size() == 10) {
                end = false;
            }
        }
        return end;
    }
    /**
     * Same rule as mergeUsers for score records: exactly 10 records means more may follow. It
     * shares pageNum with the user lists.
     */
    private boolean mergeScores(List<ScoreInfo> scoreInfos){
        boolean end = true;
        if (refresh) {
            this.scoreInfos.clear();
            pageNum = 1;
        }
        pageNum++;
        if (scoreInfos != null && scoreInfos.size() > 0) {
            this.scoreInfos.addAll(scoreInfos);
            if (scoreInfos.size() == 10) {
                end = false;
            }
        }
        return end;
    }
    /**
     * Created afresh by each loadMaybeUsers call.
     */
    List<BaseUser> maybeUsers;

}
