package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.model.entity.course.AnswerInfo;
import psy.brian.com.psychologist.model.entity.course.QuestionDetail;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.model.event.CourseReportEvent;
import psy.brian.com.psychologist.model.event.CouseStartWorkEvent;
import psy.brian.com.psychologist.model.event.SubmitAnsEvent;
import psy.brian.com.psychologist.model.request.BusiInfoRequest;
import psy.brian.com.psychologist.model.request.CourseReportRequest;

import rx.Subscription;

/**
 * description:参加疗程
 * 1 开始作业
 * 2 提交答案
 * 3 获取报告
 */

public class CoursePresenter2 extends BasePresenter {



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
        Subscription subscription=getClient().requestWithCallback("abct/startWorK",request,CouseStartWorkEvent.class,this) ;
        subscriptions.add(subscription);
    }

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
        Subscription subscription=getClient().requestWithCallback("abct/courseReport",request,CourseReportEvent.class,this) ;
        subscriptions.add(subscription);
    }


}
