/*
 * Loads the course list in pages of twenty and drives a course workflow: details, progress,
 * starting a work session, submitting one answer at a time and fetching its report. onSuccess
 * merges list replies into one accumulated list before the base class posts them; every other
 * reply is posted as received. buildQuestionPages turns a work session's questions into one page
 * object each for the UI.
 */
package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.model.entity.course.AnswerInfo;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.entity.course.QuestionDetail;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.CourseProgressEvent;
import psy.brian.com.psychologist.model.event.CourseReportEvent;
import psy.brian.com.psychologist.model.event.CouseDetailEvent;
import psy.brian.com.psychologist.model.event.CouseListEvent;
import psy.brian.com.psychologist.model.event.CouseStartWorkEvent;
import psy.brian.com.psychologist.model.event.MyCourseProgressEvent;
import psy.brian.com.psychologist.model.event.SubmitAnsEvent;
import psy.brian.com.psychologist.model.request.BusiInfoRequest;
import psy.brian.com.psychologist.model.request.CourseDetailRequest;
import psy.brian.com.psychologist.model.request.CourseReportRequest;
import psy.brian.com.psychologist.model.request.NewsRequest;

import rx.Subscription;

public class CoursePresenter extends BasePresenter {
    /**
     * This starts at 0, but a refresh load sends page 1 instead. After each refresh reply the
     * merge sets it to 1 and then advances it to 2.
     */
    int pageNum=0;
    /**
     * This is remembered from the latest loadCourses call and read by mergeCourses when the reply
     * arrives.
     */
    boolean refresh = true;
    List<BasCourse> courses;
    /**
     * A refresh requests page 1 and starts a new list; otherwise the page after the last merged
     * one is requested. Example: after one refresh reply pageNum is 2, so the next non-refresh
     * call asks for page 2.
     */
    public void loadCourses(boolean refresh){
        NewsRequest request = new NewsRequest();
        request.pageNum = pageNum;
        this.refresh = refresh;
        // The page size of 20 must match the full-page test in mergeCourses.
        request.pageSzie = 20;
        if (refresh) {
            request.pageNum = 1;
            courses = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("abct/courseList", request, CouseListEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Replaces the reply's page with the accumulated courses and sets end, so subscribers always
     * receive every course loaded so far.
     */
    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof CouseListEvent){
            CouseListEvent realEvent = (CouseListEvent)event;
            realEvent.end = mergeCourses(realEvent.courses);
            realEvent.courses = courses;
        }
        super.onSuccess(event);
    }
    // returns true when the page was not full, i.e. nothing more to load
    private boolean mergeCourses(List<BasCourse> news){
        boolean end = true;
        // A refresh reply clears the list and restarts counting, so the next page requested is 2.
        if (refresh){
            courses.clear();
            pageNum = 1;
        }

        // The counter advances even when the page is empty or null.
        pageNum++;

        if (news != null && news.size() > 0) {
            courses.addAll(news);
            // Exactly 20 items means more may follow; 19 or fewer, or none, mark the end.
            if (news.size() == 20) {
                end = false;
            }
        }
        return end;
    }

    public void loadCourseDetail(long courseId){
        CourseDetailRequest request = new CourseDetailRequest();
        request.courseId = courseId;
        Subscription subscription = getClient().requestWithCallback("abct/courseDetail", request, CouseDetailEvent.class, this);
        subscriptions.add(subscription);
    }
    public void loadCourseProgress(long courseId){
        CourseDetailRequest request = new CourseDetailRequest();
        request.courseId = courseId;
        Subscription subscription = getClient().requestWithCallback("abct/courseProgress", request, CourseProgressEvent.class, this);
        subscriptions.add(subscription);
    }
    public void loadMyCourseProgress(){
        // This endpoint is sent no request body.
        Subscription subscription = getClient().requestWithCallback("abct/myCourseProgress", null, MyCourseProgressEvent.class, this);
        subscriptions.add(subscription);
    }

    /*
     * description:参加疗程
     * 1 开始作业
     * 2 提交答案
     * 3 获取报告
     */

    /**
     * build  question type object
     */
    public List<QuestionPageType> buildQuestionPages(List<QuestionDetail> questionList,long wkId){
        // Each question gets one page, in list order. positionInView counts from 0, and every page
        // carries the full count. For example, 3 questions give positions 0, 1 and 2, each with
        // allQueIndexCount 3. An empty list gives no pages.
        List<QuestionPageType> questionPages=new ArrayList<>();
        int pageCount=0;
        for (QuestionDetail quesDetail:questionList) {
            QuestionPageType page=new QuestionPageType();
            page.allQueIndexCount=questionList.size();
            page.positionInView=pageCount;
            page.questionDetail=quesDetail;
            page.wkId=wkId;
            questionPages.add(page);
            pageCount++;
        }
        return questionPages;
    }

    public void startWork(long busiId){
        BusiInfoRequest request=new BusiInfoRequest();
        request.busiId=busiId;
        // The reply is posted unchanged, and no state is kept here.
        Subscription subscription=getClient().requestWithCallback("abct/startWorK",request,CouseStartWorkEvent.class,this) ;
        subscriptions.add(subscription);
    }

    /**
     * Each call sends one answer for question queId in work session wkId.
     */
    public void submitAnswer(long queId,long wkId,String ans){
        AnswerInfo answerInfo =new AnswerInfo();
        answerInfo.queId=queId;
        answerInfo.wkId=wkId;
        answerInfo.ans=ans;
        // The answer object itself is the request body.
        Subscription subscription=getClient().requestWithCallback("abct/submitAns",answerInfo,SubmitAnsEvent.class,this) ;
        subscriptions.add(subscription);
    }

    public void loadReport(long wkId){
        CourseReportRequest request=new CourseReportRequest();
        request.wkId=wkId;
        // Requests the report for work session wkId; the reply is posted unchanged.
        Subscription subscription=getClient().requestWithCallback("abct/courseReport",request,CourseReportEvent.class,this) ;
        subscriptions.add(subscription);
    }
}
