/*
 * Plain holder for one meeting, notice or law row, with a getter and setter for each of its
 * thirteen string fields.
 */
package cn.nornemex.msa.db;

/**
 * One meeting notice, notice or law row from a 10H reply. Every field starts as "", so a
 * column the reply leaves out reads as empty text.
 */
public class MeetingInfoPO {
	/**
	 * The setters store whatever they are given, so passing null replaces the empty default with
	 * null and the getter then returns null.
	 */
	private String id = "";
	private String name = "";
	private String meettime = "";
	private String topic = "";
	private String ratifier = "";
	private String toastmaster = "";
	private String attendee = "";
	private String department = "";
	private String contact = "";
	private String tel = "";
	private String intime = "";
	private String place = "";
	/**
	 * dept is kept separate from department; each has its own getter and setter, and neither value
	 * is derived from or copied into the other.
	 */
	private String dept = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMeettime() {
		return meettime;
	}

	public void setMeettime(String meettime) {
		this.meettime = meettime;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getRatifier() {
		return ratifier;
	}

	public void setRatifier(String ratifier) {
		this.ratifier = ratifier;
	}

	public String getToastmaster() {
		return toastmaster;
	}

	public void setToastmaster(String toastmaster) {
		this.toastmaster = toastmaster;
	}

	public String getAttendee() {
		return attendee;
	}

	public void setAttendee(String attendee) {
		this.attendee = attendee;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}
}
