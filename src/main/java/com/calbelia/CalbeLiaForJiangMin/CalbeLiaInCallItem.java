/*
 * Plain holder for one blocked call's row: id, thread id, caller address, person and date, with a
 * getter and setter for each field and no checks.
 */
package com.calbelia.CalbeLiaForJiangMin;

/**
 * A blocked incoming call, as stored in ma_tb_spamincall.
 */
public class CalbeLiaInCallItem {
	private long id;
	private long threadID;
	private String address;
	private String person;
	/**
	 * Kept as text; nothing here parses or checks it.
	 */
	private String date;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getThreadID() { return threadID; }
	public void setThreadID(long threadID) { this.threadID = threadID; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getPerson() { return person; }
	public void setPerson(String person) { this.person = person; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
}
