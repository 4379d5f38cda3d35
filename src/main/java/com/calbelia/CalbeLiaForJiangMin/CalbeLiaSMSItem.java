/*
 * Holds one SMS's stored fields and can cross process or Intent boundaries as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that same order
 * to rebuild the item. The getters and setters change nothing on the way in or out.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SMS as the filter stores it and the service hands it over. The date is epoch milliseconds as
 * text.
 */
public class CalbeLiaSMSItem implements Parcelable {
	private long id;
	private long threadID;
	private String from;
	private String person;
	private String date;
	private String protocol;
	/**
	 * An int flag rather than a boolean; isRead returns it unchanged.
	 */
	private int read;
	private int status;
	private String type;
	private String replyPathPresent;
	private String subject;
	private String body;
	private String serviceCenter;

	/**
	 * Reads must follow writeToParcel's order exactly, since a Parcel stores values by position
	 * only. If a field is added or moved on one side only, every value after it lands in the wrong
	 * field.
	 */
	public static final Parcelable.Creator<CalbeLiaSMSItem> CREATOR = new Parcelable.Creator<CalbeLiaSMSItem>() {
		public CalbeLiaSMSItem createFromParcel(Parcel in) {
			CalbeLiaSMSItem item = new CalbeLiaSMSItem();
			item.id = in.readLong();
			item.threadID = in.readLong();
			item.from = in.readString();
			item.person = in.readString();
			item.date = in.readString();
			item.protocol = in.readString();
			item.read = in.readInt();
			item.status = in.readInt();
			item.type = in.readString();
			item.replyPathPresent = in.readString();
			item.subject = in.readString();
			item.body = in.readString();
			item.serviceCenter = in.readString();
			return item;
		}

		// Lets Android create typed arrays when a list of these items is unparcelled.
		public CalbeLiaSMSItem[] newArray(int size) {
			return new CalbeLiaSMSItem[size];
		}
	};

	public int describeContents() {
		// 0 because the item holds no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Each write here has a matching read in CREATOR in the same position; change both
		// together.
		out.writeLong(id);
		out.writeLong(threadID);
		out.writeString(from);
		out.writeString(person);
		out.writeString(date);
		out.writeString(protocol);
		out.writeInt(read);
		out.writeInt(status);
		out.writeString(type);
		out.writeString(replyPathPresent);
		out.writeString(subject);
		out.writeString(body);
		out.writeString(serviceCenter);
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getThreadID() { return threadID; }
	public void setThreadID(long threadID) { this.threadID = threadID; }
	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public String getPerson() { return person; }
	public void setPerson(String person) { this.person = person; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	/**
	 * Returns the stored int flag, not a boolean, despite the is prefix.
	 */
	public int isRead() { return read; }
	public void setRead(int read) { this.read = read; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getReplyPathPresent() { return replyPathPresent; }
	public void setReplyPathPresent(String replyPathPresent) { this.replyPathPresent = replyPathPresent; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getServiceCenter() { return serviceCenter; }
	public void setServiceCenter(String serviceCenter) { this.serviceCenter = serviceCenter; }
}
