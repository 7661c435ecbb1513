/*
 * One list row: a name fixed at construction and a count where 1 marks the selected row.
 */
package cn.norletro.dp.entityClass;

/**
 * 列表弹框的一项：名称和是否选中（count为1时选中）
 */
public class CustomDialog {
    private String name;
    private int count;

    /**
     * count starts at 0, so a new item is unselected until setCount(1).
     */
    public CustomDialog(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
