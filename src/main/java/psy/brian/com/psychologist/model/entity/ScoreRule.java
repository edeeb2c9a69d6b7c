/*
 * Maps a points rule to the score_rule table through xUtils annotations, pairing a rule type with
 * the points it awards. toString prints every column for logging.
 */
package psy.brian.com.psychologist.model.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "score_rule")
public class ScoreRule {
    @Column(isId = true, name = "id") //将id字段作为主键
    public long id;
    @Column(name = "ruleType")
    public long ruleType; 	//规则类型(17:征集 18:问答 19:评价 20:咨询 21:分享 22:登陆)
    @Column(name = "ruleName")
    public String ruleName;
    @Column(name = "score")
    public int score; 	//得分

    @Override
    public String toString() {
        return "ScoreRule{" +
                "id=" + id +
                ", ruleType=" + ruleType +
                ", ruleName='" + ruleName + '\'' +
                ", score=" + score +
                '}';
    }
}
