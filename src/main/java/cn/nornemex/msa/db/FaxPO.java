/*
 * Plain holder for one fax's fields, each a string with a setter. Every field has a getter except
 * dept, which has a setter but no getter.
 */
package cn.nornemex.msa.db;

/**
 * One fax record (table fax) as FaxInfoDetailActivity reads it from a 10H reply.
 */
public class FaxPO {
	/**
	 * None of the thirteen fields has a default, unlike MeetingInfoPO's, so any field that was
	 * never set reads as null and callers must allow for that before using it.
	 */
	private String address;
	private String tel;
	private String label;
	private String faxNum;
	private String faxTo;
	private String faxFrom;
	private String sign;
	private String content;
	private String writer;
	private String auditing;
	private String dept;
	private String title;
	private String date;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFaxNum() {
		return faxNum;
	}

	public void setFaxNum(String faxNum) {
		this.faxNum = faxNum;
	}

	public String getFaxTo() {
		return faxTo;
	}

	public void setFaxTo(String faxTo) {
		this.faxTo = faxTo;
	}

	public String getFaxFrom() {
		return faxFrom;
	}

	public void setFaxFrom(String faxFrom) {
		this.faxFrom = faxFrom;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getAuditing() {
		return auditing;
	}

	public void setAuditing(String auditing) {
		this.auditing = auditing;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
