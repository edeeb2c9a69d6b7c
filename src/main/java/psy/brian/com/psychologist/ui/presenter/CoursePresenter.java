package psy.brian.com.psychologist.ui.presenter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.CourseProgressEvent;
import psy.brian.com.psychologist.model.event.CouseDetailEvent;
import psy.brian.com.psychologist.model.event.CouseListEvent;
import psy.brian.com.psychologist.model.event.MyCourseProgressEvent;
import psy.brian.com.psychologist.model.request.CourseDetailRequest;
import psy.brian.com.psychologist.model.request.NewsRequest;

import rx.Subscription;

public class CoursePresenter extends BasePresenter {
    int pageNum=0;
    boolean refresh = true;
    List<BasCourse> courses;
    public void loadCourses(boolean refresh){
        NewsRequest request = new NewsRequest();
        request.pageNum = pageNum;
        this.refresh = refresh;
        request.pageSzie = 20;
        if (refresh) {
            request.pageNum = 1;
            courses = new ArrayList<>();
        }
        Subscription subscription = getClient().requestWithCallback("abct/courseList", request, CouseListEvent.class, this);
        subscriptions.add(subscription);
    }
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
        if (refresh){
            courses.clear();
            pageNum = 1;
        }

        pageNum++;

        if (news != null && news.size() > 0) {
            courses.addAll(news);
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
        Subscription subscription = getClient().requestWithCallback("abct/myCourseProgress", null, MyCourseProgressEvent.class, this);
        subscriptions.add(subscription);
    }
}
