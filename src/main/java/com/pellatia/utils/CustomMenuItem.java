package com.pellatia.utils;

/**
 * One entry of the custom option menu (COptionMenuMain): its id, caption and skinned icon id.
 */
public class CustomMenuItem {
	private int m_iId;
	private String m_szCaption;
	private int m_iImageResourceId;

	public int getId() {
		return m_iId;
	}

	public void setId(int iId) {
		m_iId = iId;
	}

	public String getCaption() {
		return m_szCaption;
	}

	public void setCaption(String szCaption) {
		m_szCaption = szCaption;
	}

	public int getImageResourceId() {
		return m_iImageResourceId;
	}

	public void setImageResourceId(int iImageResourceId) {
		m_iImageResourceId = iImageResourceId;
	}
}
