/*
 * Holds one notice's id, target site, title, time and body as strings.
 */
package cn.nornemex.msa.db;

/**
 * One notice row of table WaterLevel (navigation notices and safety warnings).
 */
public class NavInfo {
	private String id;
	private String targetsite;
	private String title;
	private String datetime;
	/**
	 * targetsite and datetime have setters but no getters here, while body has a getter but no
	 * setter.
	 */
	private String body;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTargetsite(String targetsite) {
		this.targetsite = targetsite;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getBody() {
		return body;
	}
}
