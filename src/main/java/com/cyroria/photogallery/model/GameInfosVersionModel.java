/*
 * Holds the update and promotion values as they were set. No field is checked or given a default,
 * so each getter returns null until its setter has run.
 */
package com.cyroria.photogallery.model;

/**
 * 服务器返回的更新与推广信息
 */
public class GameInfosVersionModel {
	private String updatePath;// 新版本地址
	private String ntTitle;// 推广标题
	private String ntMsg;// 推广描述
	private String picPath;// 推广图片地址
	private String ntPath;// 推广地址
	private String ntId;// 推广应用的包名

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}

	public String getNtTitle() {
		return ntTitle;
	}

	public void setNtTitle(String ntTitle) {
		this.ntTitle = ntTitle;
	}

	public String getNtMsg() {
		return ntMsg;
	}

	public void setNtMsg(String ntMsg) {
		this.ntMsg = ntMsg;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getNtPath() {
		return ntPath;
	}

	public void setNtPath(String ntPath) {
		this.ntPath = ntPath;
	}

	public String getNtId() {
		return ntId;
	}

	public void setNtId(String ntId) {
		this.ntId = ntId;
	}
}
