/* Part of the app's backend stand-in (stubs/server): courses from the data file, per-user progress, test
 * attempts (work orders), recorded answers and reports scored against the right answers in the data file. */
package stub.server;

import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class Courses {
    static final int NOT_STARTED = 0, PASSED = 1, IN_PROGRESS = 2;

    static void register() {
        Api.add("abct/courseList", Courses::courseList);
        Api.add("abct/courseDetail", Courses::courseDetail);
        Api.add("abct/courseProgress", Courses::courseProgress);
        Api.add("abct/myCourseProgress", Courses::myProgress);
        Api.add("abct/startWorK", Courses::startWork);
        Api.add("abct/submitAns", Courses::submitAns);
        Api.add("abct/courseReport", Courses::report);
    }

    static Course course(Store st, long id) {
        Course c = st.courses.get(id);
        check(c != null, "课程不存在");
        return c;
    }

    static Map<String, Object> basCourse(Course c) {
        return map("courseId", c.courseId, "name", c.name, "desp", c.desp, "img", c.img, "style", c.style);
    }

    /** Page 1 starts with a style-1 row holding the newest courses; then one card per course. */
    static Map<String, Object> courseList(Api.Call c) {
        List<Course> all = new ArrayList<>(c.st.courses.values());
        List<Map<String, Object>> out = new ArrayList<>();
        if (Math.max(1, c.i("pageNum")) == 1 && !all.isEmpty()) {
            List<Map<String, Object>> newest = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && newest.size() < 5; i--) newest.add(basCourse(all.get(i)));
            out.add(map("courseId", 0L, "name", "最新课程", "style", 1, "newCourseList", newest));
        }
        for (Course course : c.page(all)) out.add(basCourse(course));
        return map("courses", out);
    }

    static List<Work> works(Store st, long userId, long papId) {
        List<Work> out = new ArrayList<>();
        for (Work w : st.works.values()) if (w.userId == userId && w.papId == papId) out.add(w);
        return out;
    }

    static int state(Store st, long userId, long papId) {
        List<Work> ws = works(st, userId, papId);
        for (Work w : ws) if (w.passed) return PASSED;
        return ws.isEmpty() ? NOT_STARTED : IN_PROGRESS;
    }

    static Map<String, Object> courseDetail(Api.Call c) {
        Store st = c.st;
        Course course = course(st, c.l("courseId"));
        List<Map<String, Object>> cats = new ArrayList<>();
        for (Cat cat : course.categories) {
            List<Map<String, Object>> papers = new ArrayList<>();
            for (Paper p : cat.papers) {
                List<Map<String, Object>> ques = new ArrayList<>();
                for (Que q : p.questions)
                    ques.add(map("queId", q.queId, "queType", q.queType, "queContent", q.queContent, "queSort", q.queSort,
                            "score", q.score, "options", q.options));
                papers.add(map("papId", p.papId, "papName", p.papName, "videoMinute", p.videoMinute, "readMinute", p.readMinute,
                        "testMinute", p.testMinute, "courseId", p.courseId, "categoryId", p.categoryId, "categoryName", p.categoryName,
                        "point", p.point, "videoUrl", p.videoUrl, "author", p.author, "htmlContent", p.htmlContent,
                        "analysis", p.analysis, "testGuide", p.testGuide,
                        "status", state(st, c.me.id, p.papId) == IN_PROGRESS ? 1 : 0, "queDetails", ques));
            }
            cats.add(map("categoryId", cat.categoryId, "name", cat.name, "paperList", papers));
        }
        Map<String, Object> detail = basCourse(course);
        detail.put("categoryList", cats);
        return map("course", detail);
    }

    static String firstStart(List<Work> ws) {
        String first = null;
        for (Work w : ws) if (first == null || w.start.compareTo(first) < 0) first = w.start;
        return first;
    }

    static Map<String, Object> courseProgress(Api.Call c) {
        Store st = c.st;
        Course course = course(st, c.l("courseId"));
        List<Map<String, Object>> out = new ArrayList<>();
        List<Work> all = new ArrayList<>();
        for (Cat cat : course.categories)
            for (Paper p : cat.papers) {
                List<Work> ws = works(st, c.me.id, p.papId);
                all.addAll(ws);
                out.add(map("paperId", p.papId, "paperName", p.papName, "categoryId", cat.categoryId, "categoryName", cat.name,
                        "status", state(st, c.me.id, p.papId), "startDate", firstStart(ws)));
            }
        return map("courseProgresses", out, "startDate", firstStart(all));
    }

    /** One log line per paper the user has started, latest activity first. */
    static Map<String, Object> myProgress(Api.Call c) {
        Store st = c.st;
        Map<Long, Map<String, Object>> logs = new LinkedHashMap<>();
        List<Work> mine = new ArrayList<>();
        for (Work w : st.works.values()) if (w.userId == c.me.id) mine.add(0, w);
        for (Work w : mine) {
            if (logs.containsKey(w.papId)) continue;
            Paper p = st.papers.get(w.papId);
            List<Work> ws = works(st, c.me.id, p.papId);
            String end = null;
            for (Work x : ws) if (x.passed && (end == null || x.end.compareTo(end) < 0)) end = x.end;
            logs.put(p.papId, map("courseId", p.courseId, "courseName", st.courses.get(p.courseId).name, "paperId", p.papId,
                    "paperName", p.papName, "categoryId", p.categoryId, "categoryName", p.categoryName,
                    "startDate", firstStart(ws), "endDate", end, "status", end != null ? 1 : 0));
        }
        return map("courseProgresses", new ArrayList<>(logs.values()));
    }

    static Map<String, Object> startWork(Api.Call c) {
        Paper p = c.st.papers.get(c.l("busiId"));
        check(p != null, "试卷不存在");
        check(!p.questions.isEmpty(), "该课程没有题目");
        Work w = new Work();
        w.wkId = c.st.next(); w.userId = c.me.id; w.papId = p.papId; w.start = now();
        c.st.works.put(w.wkId, w);
        return map("wkId", w.wkId);
    }

    static Work work(Api.Call c) {
        Work w = c.st.works.get(c.l("wkId"));
        check(w != null && w.userId == c.me.id, "测试不存在");
        return w;
    }

    static Map<String, Object> submitAns(Api.Call c) {
        Work w = work(c);
        check(!w.done, "该测试已提交");
        long queId = c.l("queId");
        boolean found = false;
        for (Que q : c.st.papers.get(w.papId).questions) found |= q.queId == queId;
        check(found, "题目不属于该试卷");
        check(!blank(c.s("ans")), "您还未作答");
        w.answers.put(queId, c.s("ans").trim());
        return null;
    }

    static boolean right(Que q, String ans) {
        if (ans == null || q.answer == null) return false;
        if (q.queType == 1014001) return q.answer.trim().equals(ans);
        String[] want = q.answer.split("[,，]"), got = ans.split("[,，]", -1);
        if (want.length != got.length) return false;
        for (int i = 0; i < want.length; i++) if (!want[i].trim().equalsIgnoreCase(got[i].trim())) return false;
        return true;
    }

    /** Scores the attempt; 60% of the paper's points pass it. Asking again gives the same report. */
    static Map<String, Object> report(Api.Call c) {
        Work w = work(c);
        Paper p = c.st.papers.get(w.papId);
        int total = 0, score = 0, correct = 0;
        List<Map<String, Object>> results = new ArrayList<>();
        for (Que q : p.questions) {
            String ans = w.answers.get(q.queId);
            boolean ok = right(q, ans);
            total += q.score;
            if (ok) { score += q.score; correct++; }
            results.add(map("queId", q.queId, "queType", q.queType, "queContent", q.queContent, "queSort", q.queSort,
                    "stuAns", ans, "result", ok ? 1 : 0, "score", ok ? q.score : 0));
        }
        if (!w.done) {
            w.done = true;
            w.end = now();
            w.score = score;
            w.passed = score * 100 >= total * 60;
        }
        String counted = "答对" + correct + "/" + p.questions.size() + "题";
        return map("score", score, "status", w.passed ? 1 : 0, "stuAnsList", results,
                "desc", w.passed ? "恭喜你通过了本节小测，" + counted : "很遗憾，本节小测未通过（" + counted + "），请再接再厉");
    }
}
