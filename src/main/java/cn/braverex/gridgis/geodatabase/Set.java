package cn.braverex.gridgis.geodatabase;

import java.util.Vector;

/**
 * 元素集
 *
 */
public class Set implements ISet {
    /**
     * 集合里面存放的对象
     */
    private Vector items;
    /**
     * 当前游标，目的在于帮助访问集合里面的成员
     */
    private int cursor;

    public Set() {
        items = new Vector();
    }

    public Set(int initialSize) {
        items = new Vector(initialSize);
    }

    /**
     * 添加数据
     *
     * @param value Object
     */
    public void add(Object value) {
        this.items.addElement(value);
    }

    /**
     * 查找对象
     *
     * @param value Object
     * @return boolean
     */
    public boolean find(Object value) {
        // Uses equals, so a distinct but equal object counts as found.
        return this.items.indexOf(value) != -1;
    }

    /**
     * 得到库中元素的总数
     *
     * @return int
     */
    public int getCount() {
        return this.items.size();
    }

    /**
     * 将游标后移
     *
     * @return Object
     */
    public Object next() {
        // Returns null at the end. A stored null element therefore looks the same as the end of
        // the set.
        return cursor >= items.size() ? null : items.elementAt(cursor++);
    }

    /**
     * 删除项目
     *
     * @param value Object
     */
    public void remove(Object value) {
        // cursor is not adjusted. Removing an item before the cursor makes next skip one element.
        this.items.removeElement(value);
    }

    /**
     * 清除所有的项目
     */
    public void removeAll() {
        this.items.removeAllElements();
        // cursor is reset so next starts again from the first item added afterwards.
        cursor = 0;
    }

    /**
     * 重置游标
     */
    public void reset() {
        cursor = 0;
    }
}
