/*
 * Pairs a day label with that day's schedule items for the list. The name is fixed at
 * construction, while setItems can replace the item list.
 */
package cn.belsavan.schedule.entity;

import java.util.List;

/**
 * Schedules of one day ("yyyy-MM-dd" or "今日") in the list.
 */
public class ScheduleListGroup {
    private String name;
    private List<ScheduleList> items;

    public ScheduleListGroup(String name, List<ScheduleList> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<ScheduleList> getItems() {
        return items;
    }

    public void setItems(List<ScheduleList> items) {
        this.items = items;
    }
}
