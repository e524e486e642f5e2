/*
 * Models a topic in a tree of categories and indicators in which the user ticks indicators. Names
 * and titles are looked up once from Config or Indicator and then cached. Leaf items check
 * themselves against a selected-code collection passed in by reference, and the topic's checked
 * count sums the counts of its sub-topics.
 */
package com.almeza.edstats.objects;

import com.allario.libs.treerecycler.TreeListItem;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Indicator;
import com.almeza.common.config.Config;

import java.util.Collection;
import java.util.List;

public class AQTopic implements CodeNameItem {
    private String code;
    private String name;
    private List<AQTreeListItem> subTopics;

    public List<AQTreeListItem> getSubTopics() {
        return subTopics;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        if (name == null) {
            name = Config.get().getCategory(code).getName();
        }
        return name;
    }

    /**
     * Получить кол-во выбранных индикаторов для выбранной темы
     */
    public int getCheckedCount() {
        int cnt = 0;
        // subTopics must be non-null here.
        for (AQTreeListItem subTopic : subTopics) {
            cnt += subTopic.getCheckedItemCount();
        }

        return cnt;
    }

    public static class AQTreeListItem extends TreeListItem<AQTreeListItem> {
        public static final int TYPE_IND = 0;
        public static final int TYPE_CAT = 1;
        private Collection<String> selectedCodes;
        private String title;

        /**
         * Stores the reference, not a copy, so later changes to the collection change isChecked;
         * every leaf needs this set before isChecked is called.
         */
        public void setSelectedCodesContainer(Collection<String> selectedCodes) {
            this.selectedCodes = selectedCodes;
        }

        @Override
        public String getTitle() {
            if (title == null) {
                title = (isGroup() ? Config.get().getCategory(getCode()) : Indicator.get(getCode())).getName();
            }
            return title;
        }

        //тоже использует перемнную selectedCodes
        public boolean isChecked() {
            return !isGroup() && selectedCodes.contains(getCode());
        }

        @Override
        public boolean isGroup() {
            // An item is a group whenever its child list exists, even if it is empty.
            return childs != null;
        }

        @Override
        public int getViewType() {
            return isGroup() ? TYPE_CAT : TYPE_IND;
        }

        /**
         * Получить кол-во выбранных индикаторов.
         */
        public int getCheckedItemCount() {
            int cnt = 0;
            if (isGroup()) {
                // Counts direct children only, and a nested group is never checked, so its leaves
                // are not counted. Example: three leaf children with two of their codes selected
                // give 2.
                for (AQTreeListItem child : childs) {
                    if (child.isChecked()) {
                        cnt++;
                    }
                }
            }
            return cnt;
        }
    }
}
