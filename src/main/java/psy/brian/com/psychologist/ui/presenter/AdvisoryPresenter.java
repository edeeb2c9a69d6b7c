/*
 * Loads paged lists of advisors, of one advisor's questions and of the current user's own or
 * related questions, fetches single advisor and problem details, and publishes new questions. Each
 * load method builds a request and sends it through the shared client with this presenter as the
 * callback. It keeps the Subscription so that unsubscribeAll can cancel it. When a list reply
 * arrives, onSuccess merges its page into the matching accumulated list, advances that list's page
 * counter, and puts the whole list and an end flag into the event before the base class posts it.
 * The first load of each list must pass refresh=true, because only a refresh creates the list that
 * the merge appends to.
 */
package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.entity.user.Advisor;
import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;
import psy.brian.com.psychologist.model.event.AdvisoryDetailEvent;
import psy.brian.com.psychologist.model.event.AdvisoryListEvent;
import psy.brian.com.psychologist.model.event.AdvisoryProblemDetailEvent;
import psy.brian.com.psychologist.model.event.AdvisoryQueListEvent;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.MyPulishAdvisoryQueListEvent;
import psy.brian.com.psychologist.model.event.NeedAdvisoryQueListEvent;
import psy.brian.com.psychologist.model.event.PulishAdvisoryEvent;
import psy.brian.com.psychologist.model.request.AdvisorPulishRequest;
import psy.brian.com.psychologist.model.request.AdvisoryDetailRequest;
import psy.brian.com.psychologist.model.request.AdvisoryListRequest;
import psy.brian.com.psychologist.model.request.AdvisoryProblemDetailRequest;
import psy.brian.com.psychologist.model.request.AdvisoryQueListRequest;
import psy.brian.com.psychologist.model.request.MyPulishAdvusirtRequest;

import rx.Subscription;

public class AdvisoryPresenter extends  BasePresenter {
    /**
     * These are the next page to request for each list. Each starts at 1 and is advanced by the
     * merge step rather than by the load call, so it only moves once a reply arrives.
     */
    private int advisorPageNum = 1,questionPageNum = 1,myQuestionPageNum = 1;
    /**
     * These are the pages merged so far; a refresh load replaces the list with a new empty one.
     */
    List<Advisor> advisors;
    /**
     * myQuestions is shared by loadMyPublished and loadRelatedQuestions, together with
     * myQuestionPageNum and refreshMyQuestions, so both screens use one page counter and one
     * accumulated list.
     */
    List<AdvisorQueInfo> advisorQuestions,myQuestions;
    /**
     * These flags are remembered from the latest load call and read later by the merge step; a
     * second load issued before the first reply arrives overwrites them.
     */
    boolean refresh,refreshQuestions,refreshMyQuestions;

    /**
     * Requests advisors matching search. A refresh asks for page 1 with a new empty list;
     * otherwise it asks for the page after the last merged one. Example: after two merged pages
     * advisorPageNum is 3, so a non-refresh call asks for page 3.
     */
    public void loadAdvisors(boolean refresh,String search){
        this.refresh = refresh;
        AdvisoryListRequest request = new AdvisoryListRequest();
        request.searchTag = search;
        request.pageNum = advisorPageNum;
        if (refresh) {
            request.pageNum = 1;
            advisors = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("advisory/advisorList", request, AdvisoryListEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Uses the same paging scheme as loadAdvisors for advisor userId's questions, with
     * questionPageNum and advisorQuestions.
     */
    public void loadAdvisorQuestions(boolean refresh,long userId){
        this.refreshQuestions = refresh;
        AdvisoryQueListRequest request = new AdvisoryQueListRequest();
        request.advUserId = userId;
        request.pageNum = questionPageNum;
        if (refresh) {
            request.pageNum = 1;
            advisorQuestions = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("advisory/advisorQueList", request, AdvisoryQueListEvent.class, this);
        subscriptions.add(subscription);
    }
    public void loadAdvisorDetail(long userId){
        AdvisoryDetailRequest request = new AdvisoryDetailRequest();
        request.userId =userId;
        // onSuccess has no branch for the detail reply, so it is posted as received.
        Subscription subscription = getClient().requestWithCallback("advisory/advisorDetail", request, AdvisoryDetailEvent.class, this);
        subscriptions.add(subscription);

    }
    public void loadProblemDetail(long busiId){
        AdvisoryProblemDetailRequest request = new AdvisoryProblemDetailRequest();
        request.busiId =busiId;
        Subscription subscription = getClient().requestWithCallback("advisory/advProblemDetail", request, AdvisoryProblemDetailEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Only list events are rewritten here: the reply's page is merged and then replaced by the
     * whole accumulated list, so subscribers always get every item loaded so far. My-published and
     * related replies both merge into myQuestions. Detail and publish replies pass straight to the
     * base class.
     */
    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof  AdvisoryListEvent){
            AdvisoryListEvent realEvent = (AdvisoryListEvent)event;
            realEvent.end = mergeAdvisors(realEvent.userList);
            realEvent.userList =advisors;
        }else if(event instanceof  AdvisoryQueListEvent){
            AdvisoryQueListEvent realEvent = (AdvisoryQueListEvent) event;
            realEvent.end = mergeAdvisorQuestions(realEvent.dataList);
            realEvent.dataList = advisorQuestions;
        }else if (event instanceof MyPulishAdvisoryQueListEvent){
            MyPulishAdvisoryQueListEvent realEvent = (MyPulishAdvisoryQueListEvent)event;
            realEvent.end = mergeMyPublished(realEvent.dataList);
            realEvent.dataList = myQuestions;
        }else if(event instanceof NeedAdvisoryQueListEvent){
            NeedAdvisoryQueListEvent realEvent = (NeedAdvisoryQueListEvent) event;
            realEvent.end = mergeMyPublished(realEvent.dataList);
            realEvent.dataList = myQuestions;
        }
        super.onSuccess(event);
    }
    // returns true when the page was not full, i.e. nothing more to load
    private boolean mergeAdvisors(List<Advisor> advs){
        // On a refresh reply the list is emptied and the counter reset before it advances, so the
        // next page requested is 2.
        boolean end = true;
        if (refresh){
            advisors.clear();
            advisorPageNum = 1;
        }

        // The counter advances even for an empty or null page.
        advisorPageNum++;

        if (advs != null && advs.size() > 0) {
            advisors.addAll(advs);
            // Exactly ten items means more may follow. Fewer, none or null ends the list: for
            // example, 10 items give false and 7 give true.
            if (advs.size() == 10) {
                end = false;
            }
        }
        return end;
    }
    /**
     * Applies the same merge rules as mergeAdvisors to advisorQuestions, driven by
     * refreshQuestions and questionPageNum.
     */
    private boolean mergeAdvisorQuestions(List<AdvisorQueInfo> advs){
        boolean end = true;
        if (refreshQuestions){
            advisorQuestions.clear();
            questionPageNum = 1;
        }

        questionPageNum++;

        if (advs != null && advs.size() > 0) {
            advisorQuestions.addAll(advs);
            if (advs.size() == 10) {
                end = false;
            }
        }
        return end;
    }

    public void publishAdvisory(AdvisorPulishRequest request){
        // The caller fills the request; the reply is posted unchanged as a PulishAdvisoryEvent.
        Subscription subscription = getClient().requestWithCallback("advisory/publishAdvisory", request, PulishAdvisoryEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Pages the current user's published questions, taking the user id from the application.
     */
    public void loadMyPublished(boolean refresh){
        this.refreshMyQuestions = refresh;
        MyPulishAdvusirtRequest request = new MyPulishAdvusirtRequest();
        request.userId = ISATApplication.getCurrentUserId();
        request.pageNum = myQuestionPageNum;
        if (refresh) {
            request.pageNum = 1;
            myQuestions = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("advisory/myAdvisoryList", request, MyPulishAdvisoryQueListEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Pages the questions related to the current user, sending isAccept as the request type.
     * Without a refresh, a call here continues from the page count left by loadMyPublished, and
     * the reverse also holds.
     */
    public void loadRelatedQuestions(boolean refresh,int isAccept){
        this.refreshMyQuestions = refresh;
        MyPulishAdvusirtRequest request = new MyPulishAdvusirtRequest();
        request.userId = ISATApplication.getCurrentUserId();
        request.pageNum = myQuestionPageNum;
        request.type = isAccept;
        if (refresh) {
            request.pageNum = 1;
            myQuestions = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("advisory/advisorRelatedList", request, NeedAdvisoryQueListEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Merges both my-published and related replies, with the same rules as mergeAdvisors, using
     * refreshMyQuestions and myQuestionPageNum.
     */
    private boolean mergeMyPublished(List<AdvisorQueInfo> advs){
        boolean end = true;
        if (refreshMyQuestions){
            myQuestions.clear();
            myQuestionPageNum = 1;
        }

        myQuestionPageNum++;

        if (advs != null && advs.size() > 0) {
            myQuestions.addAll(advs);
            if (advs.size() == 10) {
                end = false;
            }
        }
        return end;
    }
}
