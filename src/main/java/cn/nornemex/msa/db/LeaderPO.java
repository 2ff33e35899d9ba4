/*
 * Plain holder for one leader-activity row. Every field is a string with a setter, and all except
 * id have getters.
 */
package cn.nornemex.msa.db;

/**
 * One leader-activity row (table leader). type is "morning" or "afternoon": the detail list
 * shows each record twice, once per half day.
 */
public class LeaderPO {
	/**
	 * id has a setter but no getter, so a value stored here cannot be read back through this
	 * class's methods.
	 */
	private String id;
	private String leader;
	private String area;
	private String workContent;
	private String dateTime;
	private String meeting;
	/**
	 * noon and type are independent fields; nothing in this class derives one from the other.
	 */
	private String noon;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMeeting() {
		return meeting;
	}

	public void setMeeting(String meeting) {
		this.meeting = meeting;
	}

	public String getNoon() {
		return noon;
	}

	public void setNoon(String noon) {
		this.noon = noon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
