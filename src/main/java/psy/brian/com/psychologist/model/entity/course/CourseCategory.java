/*
 * Top-level group in an expandable course list, with PaperDetail rows beneath it.
 */
package psy.brian.com.psychologist.model.entity.course;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class CourseCategory extends AbstractExpandableItem<PaperDetail> implements MultiItemEntity {
    public long categoryId;
    public String name;
    public List<PaperDetail> paperList;

    /**
     * Type 0 and level 0 set categories apart from PaperDetail rows, which report type 1 and level
     * 1.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Always true, whether or not paperList holds any papers.
     */
    @Override
    public boolean hasSubItem() {
        return true;
    }
}
