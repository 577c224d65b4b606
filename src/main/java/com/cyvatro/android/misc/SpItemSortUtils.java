/*
 * Sorts SPItem values for display, putting every SPItemsGroup instance first and all other items
 * after it. Each of the two parts is ordered by locale-aware name comparison, with the id breaking
 * ties. The nested comparator supplies that ordering, and sortSPItemsByName splits the input,
 * sorts each part and joins them into a new list.
 */
package com.cyvatro.android.misc;

import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.SPItemsGroup;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpItemSortUtils {
    public static class SPItemsComparatorByName implements Comparator<SPItem> {
        public final Collator collator;
        private SPItemsComparatorByName() {
            this.collator = SortKt.getCollator();
        }

        @Override
        public int compare(SPItem item1, SPItem item2) {
            int result;
            // Names the collator treats as equal fall back to id order, so same-named items still
            // sort the same way each time; for example, two items named "Bank" with ids 7 and 3
            // come out as 3, then 7.
            result = collator.compare(item1.getName(), item2.getName());
            if (result == 0) {
                result = Long.valueOf(item1.getId()).compareTo(Long.valueOf(item2.getId()));
            }
            return result;
        }
    }

    public static <T extends SPItem> List<T> sortSPItemsByName(Collection<T> items){
        // Empty input gives a fresh empty list, never the caller's own collection.
        if(items.isEmpty()) return new ArrayList<>();
        List<T> groups = new ArrayList<>();
        List<T> others = new ArrayList<>();

        for (T item : items){
            if(item instanceof SPItemsGroup){
                groups.add(item);
            }else{
                others.add(item);
            }
        }

        Collections.sort(others, new SPItemsComparatorByName());
        Collections.sort(groups, new SPItemsComparatorByName());

        List<T> sorted = new ArrayList<>();
        sorted.addAll(groups);
        sorted.addAll(others);
        return sorted;
    }
}
