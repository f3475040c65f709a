/*
 * Wraps a list of NotiBean items that starts empty, though setNotelist can replace it with null.
 */
package com.renvora.guide;

import com.renvora.bean.NotiBean;

public class GsonNotesDataBean {
	private java.util.List<NotiBean> notelist = new java.util.ArrayList<NotiBean>();
	
	public java.util.List<NotiBean> getNotelist() {
		return notelist;
	}

	public void setNotelist(java.util.List<NotiBean> notelist) {
		this.notelist = notelist;
	}


}
