/*
 * Holds one navigation entry and its child entries, so entries form a tree in which pid gives the
 * parent entry's id and items holds the children.
 */
package cn.nornemex.msa.db;

import java.util.List;

/**
 * 导航项：标题、图标、上级导航、是否可用、连接地址及二级导航。
 */
public class NavigationListItem {
	private int id;
	private int pid;
	private String title;
	private int img;
	private boolean isEnabled;
	private String url;
	/**
	 * Neither constructor sets items, so an entry with no children returns null from getItems
	 * rather than an empty list.
	 */
	private List<NavigationListItem> items;

	/**
	 * Leaves the ints at 0, the strings null and isEnabled false, to be filled through the
	 * setters.
	 */
	public NavigationListItem() {
	}

	public NavigationListItem(int id, int pid, String title, int img,
			boolean isEnabled, String url) {
		this.id = id;
		this.pid = pid;
		this.title = title;
		this.img = img;
		this.isEnabled = isEnabled;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NavigationListItem> getItems() {
		return items;
	}

	public void setItems(List<NavigationListItem> items) {
		this.items = items;
	}
}
